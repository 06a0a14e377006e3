/*
 * Collects what an authentication system asks for and submits it: a seat location chosen through
 * cascading spinners, a name, an email or a phone number. Without a system, it instead saves the
 * chosen location as the user's default. The Intent extras pick the mode. onCreate shows the
 * matching sections and, for location input, loads the profile and venue location tree. Each tree
 * header becomes one labelled spinner level. findUserSelection records the path to preselect, and
 * populateSpinner fills each level. Selection callbacks cascade down until the deepest choice sets
 * mLocationUUID, which save submits. NetworkEvents with code 400 or 500 arrive on RxBus and appear
 * as error dialogs.
 */
package com.belravel.concessions.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.belravel.concessions.ConcessionsSDK;
import com.belravel.concessions.R;
import com.belravel.concessions.analytics.Actions;
import com.belravel.concessions.analytics.AnalyticsManager;
import com.belravel.concessions.analytics.Page;
import com.belravel.concessions.analytics.Pages;
import com.belravel.concessions.core.ConcessionsCoreManager;
import com.belravel.concessions.core.data.event.NetworkEvent;
import com.belravel.concessions.core.data.model.Location;
import com.belravel.concessions.core.data.model.response.AuthenticateWithSystemResponse;
import com.belravel.concessions.core.data.model.response.GenericResponse;
import com.belravel.concessions.core.data.model.response.UnauthenticatedSystemsResponse;
import com.belravel.concessions.core.data.model.response.UserProfileResponse;
import com.belravel.concessions.core.data.model.response.VenueLocationsResponse;
import com.belravel.concessions.core.util.RxBus;
import com.belravel.concessions.ui.view.ProgressSpinnerView;
import com.belravel.concessions.util.UIUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class AuthenticationActivity extends AppCompatActivity {

    /**
     * buildIntentWithSystem sets only EXTRA_SYSTEM and buildIntentWithLocationUUID sets only
     * EXTRA_LOCATION_UUID. EXTRA_SYSTEM_RESPONSE is read on save but set by neither builder, so it
     * is null unless the caller adds it.
     */
    private static final String EXTRA_SYSTEM = "extra_system";
    private static final String EXTRA_SYSTEM_RESPONSE = "extra_system_response";
    private static final String EXTRA_LOCATION_UUID = "extra_location_uuid";

    /**
     * Holds whichever venue-locations request ran; both getVenueLocations overloads assign it.
     */
    private Disposable mDisposable;
    private Disposable mAuthDisposable;
    private Disposable mUpdateDisposable;
    /**
     * Keeps the NetworkEvent registration alive until onDestroy.
     */
    private Disposable mRxBusDisposable;
    private Disposable mProfileDisposable;

    private ProgressSpinnerView mProgressSpinnerView;
    private View mContainer;
    private TextView mMessageTextView;

    /**
     * UUID of the deepest chosen location. The empty string means nothing is chosen, and it is
     * what gets submitted when no location was picked.
     */
    private String mLocationUUID = "";
    /**
     * One spinner per response header, in header order; index k is the k-th level below the root.
     * The labels container holds the matching TextView at the same position.
     */
    private List<Spinner> mSpinnerList = new ArrayList<>();
    /**
     * Child indices of the path to preselect, deepest level first. findUserSelection fills it from
     * the tree before any placeholder is inserted.
     */
    private List<Integer> mUserLocationIntegerList = new ArrayList<>();

    private LinearLayout mSpinnersContainerLinearLayout;
    private LinearLayout mLabelsContainerLinearLayout;

    /**
     * Wall-clock time of the last onResume, subtracted in onPause to get time on screen.
     */
    private long mResumeTime;
    /**
     * Counts populateSpinner calls that found children. Restoring the saved path stops once this
     * exceeds the spinner count.
     */
    private int mCount;

    public AuthenticationActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.concessions_activity_authentication);

        setCustomTitle(getString(R.string.app_name));

        mRxBusDisposable = RxBus.getInstance().register(NetworkEvent.class, new Consumer<NetworkEvent>() {
            @Override
            public void accept(final NetworkEvent networkEvent) throws Exception {
                // Only 400 and 500 get a dialog; every other code, including 401 and 403, falls
                // through the switch unhandled.
                switch (networkEvent.getCode()) {
                    case NetworkEvent.BAD_REQUEST:
                        // runOnUiThread moves the dialog work onto the main thread, whichever
                        // thread posted the event.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The event message is read as GenericResponse JSON whose title
                                // and message fill the dialog.
                                GenericResponse response = new Gson().fromJson(networkEvent.getMessage(), GenericResponse.class);
                                UIUtils.showErrorDialog(AuthenticationActivity.this, response.getTitle(), response.getMessage(), getPage());
                            }
                        });
                        break;
                    case NetworkEvent.INTERNAL_SERVER_ERROR:
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Unlike the 400 case, any exception here is caught and dropped,
                                // so a body that fails to parse as GenericResponse shows no
                                // dialog.
                                try {
                                    GenericResponse response = new Gson().fromJson(networkEvent.getMessage(), GenericResponse.class);
                                    UIUtils.showErrorDialog(AuthenticationActivity.this, response.getTitle(), response.getMessage(), getPage());
                                } catch (Exception e) {

                                }
                            }
                        });
                        break;
                }
            }
        });

        mProgressSpinnerView = findViewById(R.id.concessions_progress_bar);
        mContainer = findViewById(R.id.container);

        // The cast needs the button background's current drawable to be a GradientDrawable. The
        // 1dp stroke and the text take the SDK primary colour, giving an outlined button.
        final Button cancelButton = findViewById(R.id.button_cancel);
        ((GradientDrawable) cancelButton.getBackground().getCurrent()).setStroke(
                UIUtils.convertDip2Pixels(this, 1),
                ConcessionsSDK.getInstance().getPrimaryColor()
        );
        cancelButton.setTextColor(ConcessionsSDK.getInstance().getPrimaryColor());

        // Cancelling reports RESULT_OK with no data Intent before finishing.
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsManager.performAction(new Actions.AuthenticationCancelAction(), getPage());
                setResult(RESULT_OK, null);
                finish();
            }
        });

        LinearLayout locationContainerLinearLayout = findViewById(R.id.container_location);
        mSpinnersContainerLinearLayout = findViewById(R.id.container_spinners);
        mLabelsContainerLinearLayout = findViewById(R.id.container_labels);
        LinearLayout nameContainerLinearLayout = findViewById(R.id.container_name);
        LinearLayout emailContainerLinearLayout = findViewById(R.id.container_email);
        LinearLayout phoneNumberContainerLinearLayout = findViewById(R.id.container_phone_number);
        mMessageTextView = findViewById(R.id.message_text_view);

        final TextView subtitleTextView = findViewById(R.id.message_subtitle_text_view);

        final Button saveButton = findViewById(R.id.button_save);
        // Save is filled with the primary colour, so its text uses the primary text colour
        // instead.
        GradientDrawable background = ((GradientDrawable) saveButton.getBackground().getCurrent());
        background.setColor(ConcessionsSDK.getInstance().getPrimaryColor());
        background.setStroke(UIUtils.convertDip2Pixels(this, 1), ConcessionsSDK.getInstance().getPrimaryColor());
        saveButton.setTextColor(ConcessionsSDK.getInstance().getPrimaryTextColor());

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Extras are read again at click time. With a system the form is sent to it;
                // otherwise the chosen location becomes the user's default.
                com.belravel.concessions.core.data.model.System system = (com.belravel.concessions.core.data.model.System) getIntent().getSerializableExtra(EXTRA_SYSTEM);
                UnauthenticatedSystemsResponse response = (UnauthenticatedSystemsResponse) getIntent().getSerializableExtra(EXTRA_SYSTEM_RESPONSE);
                AnalyticsManager.performAction(new Actions.AuthenticationSubmitAction(response), getPage());
                if (system != null) {
                    // All three text fields are read whether or not their sections were shown.
                    // mLocationUUID is still the empty string if no location was chosen.
                    authenticate(
                            system.getUUID(),
                            mLocationUUID,
                            ((EditText) findViewById(R.id.edit_text_name)).getText().toString(),
                            ((EditText) findViewById(R.id.edit_text_email)).getText().toString(),
                            ((EditText) findViewById(R.id.edit_text_phone_number)).getText().toString()
                    );
                } else {
                    updateUserDefaultLocation(mLocationUUID);
                }
            }
        });

        // The mode comes from which extra is present; the system branch wins if both are.
        com.belravel.concessions.core.data.model.System system = (com.belravel.concessions.core.data.model.System) getIntent().getSerializableExtra(EXTRA_SYSTEM);
        String locationUUID = getIntent().getStringExtra(EXTRA_LOCATION_UUID);

        if (system != null) {
            // Each required type reveals its own section. LOCATION also hides the form behind the
            // progress spinner until the profile and locations requests finish.
            for (String type : system.getTypes()) {
                if ("LOCATION".equals(type)) {
                    if (system.getParameters() != null && system.getParameters().getLocationSystemParameters() != null) {
                        String subtitle = system.getParameters().getLocationSystemParameters().getSubtitle();
                        if (!TextUtils.isEmpty(subtitle)) {
                            subtitleTextView.setText(subtitle);
                            subtitleTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    locationContainerLinearLayout.setVisibility(View.VISIBLE);
                    mProgressSpinnerView.start();
                    mContainer.setVisibility(View.GONE);
                    // The profile is fetched first so its default seat location can be
                    // preselected.
                    getUserProfile();
                } else if ("NAME".equals(type)) {
                    nameContainerLinearLayout.setVisibility(View.VISIBLE);
                } else if ("EMAIL".equals(type)) {
                    emailContainerLinearLayout.setVisibility(View.VISIBLE);
                } else if ("PHONE_NUMBER".equals(type)) {
                    phoneNumberContainerLinearLayout.setVisibility(View.VISIBLE);
                    if(system.getParameters() != null && system.getParameters().getPhoneNumberParameters() != null && !TextUtils.isEmpty(system.getParameters().getPhoneNumberParameters().getSubtitle())){
                        TextView phoneNumberSubtitleTextView = findViewById(R.id.phone_number_subtitle);
                        phoneNumberSubtitleTextView.setText(system.getParameters().getPhoneNumberParameters().getSubtitle());
                        phoneNumberSubtitleTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (locationUUID != null) {
            locationContainerLinearLayout.setVisibility(View.VISIBLE);
            mProgressSpinnerView.start();
            mContainer.setVisibility(View.GONE);
            getVenueLocations();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // The action bar colour is set again on every start.
            actionBar.setBackgroundDrawable(new ColorDrawable(ConcessionsSDK.getInstance().getActionBarColor()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
         // Each resume-to-pause stretch is reported in onPause as one page view, with its duration
         // in milliseconds.
         mResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.viewPage(getPage(), System.currentTimeMillis() - mResumeTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing each pending request stops its callbacks from reaching the views of the
        // destroyed activity. Disposing the RxBus registration stops event delivery.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        if (mAuthDisposable != null && !mAuthDisposable.isDisposed()) {
            mAuthDisposable.dispose();
        }
        if (mUpdateDisposable != null && !mUpdateDisposable.isDisposed()) {
            mUpdateDisposable.dispose();
        }
        if (mRxBusDisposable != null && !mRxBusDisposable.isDisposed()) {
            mRxBusDisposable.dispose();
        }
        if (mProfileDisposable != null && !mProfileDisposable.isDisposed()) {
            mProfileDisposable.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back action is logged after super.onBackPressed(), which normally finishes the
        // activity.
        AnalyticsManager.performAction(new Actions.BackButtonAction(getPage()), getPage());
    }

    /**
     * Profile first, then venue locations. If the profile request fails, the locations load with
     * nothing preselected.
     */
    private void getUserProfile() {
        mProfileDisposable = ConcessionsCoreManager.getInstance().getDataManager().getUserProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<UserProfileResponse>() {
                    @Override
                    public void onSuccess(UserProfileResponse userProfileResponse) {
                        // The overload taking the profile preselects its default seat location.
                        getVenueLocations(userProfileResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        getVenueLocations();
                    }
                });
    }

    /**
     * Used when no profile is available. The preselection comes from EXTRA_LOCATION_UUID, which
     * only the location builder sets, so in system mode nothing is preselected here.
     */
    private void getVenueLocations() {
        mDisposable = ConcessionsCoreManager.getInstance().getDataManager().getVenueLocations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<VenueLocationsResponse>() {
                    @Override
                    public void onSuccess(VenueLocationsResponse locationResponse) {
                        // An empty or null message leaves the layout's own text in place.
                        if (!TextUtils.isEmpty(locationResponse.getMessage())) {
                            mMessageTextView.setText(locationResponse.getMessage());
                        }

                        // Without headers no spinners are built and the location stays unchosen.
                        // With headers, the list needs at least one entry, because
                        // populateSpinner(0, …) fetches spinner 0.
                        if (locationResponse.getHeaders() != null) {
                            for (String header : locationResponse.getHeaders()) {
                                createSpinner(header);
                            }
                            // The path must be recorded before populateSpinner runs, so the first
                            // cascade can select it.
                            String userSelectionUUID = getIntent().getStringExtra(EXTRA_LOCATION_UUID);
                            if (userSelectionUUID != null) {
                                findUserSelection(locationResponse.getRootLocation(), userSelectionUUID);
                            }
                            populateSpinner(0, locationResponse.getRootLocation());
                        }

                        // The form is revealed on both outcomes, so a failed request leaves an
                        // empty location section.
                        mProgressSpinnerView.stop();
                        mContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressSpinnerView.stop();
                        mContainer.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void getVenueLocations(final UserProfileResponse userProfile) {
        mDisposable = ConcessionsCoreManager.getInstance().getDataManager().getVenueLocations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<VenueLocationsResponse>() {
                    @Override
                    public void onSuccess(VenueLocationsResponse venueLocationsResponse) {
                        if (!TextUtils.isEmpty(venueLocationsResponse.getMessage())) {
                            mMessageTextView.setText(venueLocationsResponse.getMessage());
                        }

                        if (venueLocationsResponse.getHeaders() != null) {
                            for (String header : venueLocationsResponse.getHeaders()) {
                                createSpinner(header);
                            }
                            String defaultSeatLocationUUID;
                            // A profile without a default seat location leaves nothing
                            // preselected.
                            if (userProfile.getDefaultSeatLocation() != null) {
                                defaultSeatLocationUUID = userProfile.getDefaultSeatLocation().getUUID();
                            } else {
                                defaultSeatLocationUUID = null;
                            }
                            if (defaultSeatLocationUUID != null) {
                                findUserSelection(venueLocationsResponse.getRootLocation(), defaultSeatLocationUUID);
                            }
                            populateSpinner(0, venueLocationsResponse.getRootLocation());
                        }

                        mProgressSpinnerView.stop();
                        mContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressSpinnerView.stop();
                        mContainer.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Adds a label and a dialog-mode spinner at the same position in their parallel containers.
     * Both share one weighted layout so the columns line up.
     */
    private void createSpinner(String label) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f
        );

        TextView textView = new TextView(AuthenticationActivity.this);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(Color.BLACK);
        textView.setText(label);
        mLabelsContainerLinearLayout.addView(textView);

        Spinner spinner = new Spinner(AuthenticationActivity.this, Spinner.MODE_DIALOG);
        spinner.setLayoutParams(layoutParams);
        mSpinnerList.add(spinner);
        mSpinnersContainerLinearLayout.addView(spinner);
    }

    private void populateSpinner(final int index, final Location parentLocation) {
        // index must be below the spinner count; the callers stop at the last level.
        final Spinner spinner = mSpinnerList.get(index);

        if (parentLocation != null && parentLocation.getChildLocations() != null) {
            List<String> spinnerLabels = new ArrayList<>();

            // Inserts a blank placeholder into the model's own child list, once. Position 0 then
            // means no choice, and adapter position i matches child i.
            if (parentLocation.getChildLocations().isEmpty() || !"".equals(parentLocation.getChildLocations().get(0).getUUID())) {
                parentLocation.getChildLocations().add(0, new Location("", ""));
            }

            for (Location location : parentLocation.getChildLocations()) {
                spinnerLabels.add(location.getName());
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerLabels);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Android's Spinner reports its selection through onItemSelected once laid out, even
            // without user input. That report is what makes each level fill the next after an
            // adapter change.
            spinner.setAdapter(adapter);

            // mUserLocationIntegerList is deepest level first, so depth is read from the end, and
            // +1 skips the placeholder. Example: path root→2→0→5 is stored as [5, 0, 2], so
            // spinner 0 selects 3, spinner 1 selects 1 and spinner 2 selects 6.
            // Only the first cascade (one populate per level) restores the saved path, and only
            // as deep as that path goes.
            if (++mCount <= mSpinnerList.size() && index < mUserLocationIntegerList.size()) {
                spinner.setSelection(mUserLocationIntegerList.get(mUserLocationIntegerList.size() - index - 1) + 1);
            }

            // The listener captures this level's parent, so position indexes that parent's child
            // list, with the placeholder at 0.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
                    // Equals index, since spinners are only ever appended.
                    int currentSpinnerIndex = mSpinnerList.indexOf(spinner);
                    // Above the deepest level, the chosen child becomes the next level's parent:
                    // choosing position 2 at level 0 fills spinner 1 with the children of child 2.
                    // At the deepest level, the chosen UUID is stored, and the placeholder gives
                    // the empty string.
                    if (currentSpinnerIndex < mSpinnerList.size() - 1) {
                        populateSpinner(currentSpinnerIndex + 1, parentLocation.getChildLocations().get(position));
                    } else {
                        mLocationUUID = parentLocation.getChildLocations().get(position).getUUID();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {
            // The blank choice above has no children: this level and the deeper ones are emptied
            // and no location stays chosen.
            spinner.setAdapter(null);
            mLocationUUID = "";
            // The recursion clears each deeper spinner in turn, ending at the last one.
            if (index < mSpinnerList.size() - 1) {
                populateSpinner(index + 1, null);
            }
        }
    }

    // Collects the child indices on the path from the root to the given location, deepest level first.
    private void findUserSelection(Location root, String userSelectionUUID) {
        // Walks the tree depth-first with an explicit stack. On a match it records the child's
        // index in its parent, then searches from the root again for the parent's UUID, adding one
        // level up per recursion. Example: root children [A, B], B children [X, Y], target Y
        // records 1; B is then found at index 1; the root's own UUID appears as no child, so the
        // list ends as [1, 1].
        Stack<Location> stack = new Stack<>();
        stack.push(root);

        while (!stack.isEmpty()) {
            Location currentLocation = stack.pop();

            if (currentLocation != null && currentLocation.getChildLocations() != null) {
                for (int i = 0; i < currentLocation.getChildLocations().size(); i++) {
                    Location child = currentLocation.getChildLocations().get(i);
                    // The scan continues after a match, so every child carrying the UUID adds its
                    // own chain of indices.
                    if (child.getUUID().equals(userSelectionUUID)) {
                        mUserLocationIntegerList.add(i);
                        findUserSelection(root, currentLocation.getUUID());
                    }
                    stack.push(child);
                }
            }
        }
    }

    private void authenticate(String systemUUID, String locationUUID, String name, String email, String phoneNumber) {
        mAuthDisposable = ConcessionsCoreManager.getInstance().getDataManager().authenticateWithSystem(systemUUID, locationUUID, name, email, phoneNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<AuthenticateWithSystemResponse>() {
                    @Override
                    public void onSuccess(AuthenticateWithSystemResponse authenticateResponse) {
                        // On success the returned token is stored in the SDK before closing. On
                        // failure the status text is shown as both dialog title and message.
                        if (authenticateResponse.isSuccessful()) {
                            ConcessionsSDK.getInstance().setBelraVelToken(authenticateResponse.getToken());
                            finish();
                        } else {
                            String message = authenticateResponse.getStatus();
                            UIUtils.showErrorDialog(AuthenticationActivity.this, message, message, getPage());
                        }
                    }

                    // Request errors leave the form open, with no dialog from this observer.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private void updateUserDefaultLocation(String locationUUID) {
        // Used when the screen was opened without a system.
        mUpdateDisposable = ConcessionsCoreManager.getInstance().getDataManager().updateUserDefaultLocation(locationUUID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                    @Override
                    public void onSuccess(final GenericResponse genericResponse) {
                        if (genericResponse.isSuccessful()) {
                            // finish is passed to UIUtils.handleGenericResponse as the follow-up
                            // action rather than called here.
                            UIUtils.handleGenericResponse(AuthenticationActivity.this, genericResponse, new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        } else {
                            String message = genericResponse.getStatus();
                            UIUtils.showErrorDialog(AuthenticationActivity.this, message, message, getPage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    public Page getPage() {
        // Builds a fresh Page on each call; the system extra is null when the screen was opened
        // through buildIntentWithLocationUUID.
        return new Pages.AuthenticationPage((com.belravel.concessions.core.data.model.System) getIntent().getSerializableExtra(EXTRA_SYSTEM));
    }

    private void setCustomTitle(String title) {
        int color = ConcessionsSDK.getInstance().getActionBarTextColor();
        // Alpha is zeroed and the value masked to 24 bits, so only RGB is formatted. Example:
        // colour 0xFF336699 gives argb 0x00336699, masked to 0x336699, formatted as "#336699".
        super.setTitle(Html.fromHtml("<font color=\"" + String.format(Locale.US, "#%06X", (0xFFFFFF & Color.argb(0, Color.red(color), Color.green(color), Color.blue(color)))) + "\">" + title + "</font>"));
    }

    public static Intent buildIntentWithSystem(final Context context, final com.belravel.concessions.core.data.model.System system) {
        // Opens system mode: the system's types decide which inputs show, and save authenticates
        // with that system.
        final Intent intent = new Intent(context, AuthenticationActivity.class);
        intent.putExtra(EXTRA_SYSTEM, system);
        return intent;
    }

    public static Intent buildIntentWithLocationUUID(final Context context, final String locationUUID) {
        // Opens default-location mode: this UUID is preselected, and save updates the user's
        // default location.
        final Intent intent = new Intent(context, AuthenticationActivity.class);
        intent.putExtra(EXTRA_LOCATION_UUID, locationUUID);
        return intent;
    }

}
