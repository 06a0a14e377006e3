package com.callerix.dm.rn.android.modules.external;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;

/** A blank (black) screen shown on an external display so that the app's content is not mirrored to it. */
public class ExternalDisplayPresentation extends Presentation {
    public ExternalDisplayPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View blank = new View(getContext());
        blank.setBackgroundColor(Color.BLACK);
        setContentView(blank);
    }
}
