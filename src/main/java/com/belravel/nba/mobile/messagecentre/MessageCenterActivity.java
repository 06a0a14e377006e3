package com.belravel.nba.mobile.messagecentre;

import com.belravel.common.android.activity.YinzActivity;

/** The message center screen the application names for its messages. */
public class MessageCenterActivity extends YinzActivity {
}
