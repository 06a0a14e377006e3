/*
 * Lets the user pick a default seat location from a venue's location tree and saves it to the
 * server. onCreate styles the save button and starts getVenueLocations. Each header in that
 * response creates one labelled spinner, one per tree level. populateSpinner fills a level with
 * the children of the location chosen above it, and each selection fills the next level until the
 * last level sets mLocation and mLocationUUID. When the intent carries a location UUID,
 * findUserSelection first records the path of child indices to it, so the cascade opens on that
 * location. The save button sends mLocationUUID through updateUserDefaultLocation.
 */
package com.belravel.concessions.ui.location;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belravel.concessions.ConcessionsSDK;
import com.belravel.concessions.R;
import com.belravel.concessions.analytics.Actions;
import com.belravel.concessions.analytics.AnalyticsManager;
import com.belravel.concessions.analytics.Page;
import com.belravel.concessions.analytics.Pages;
import com.belravel.concessions.core.ConcessionsCoreManager;
import com.belravel.concessions.core.data.model.Location;
import com.belravel.concessions.core.data.model.response.GenericResponse;
import com.belravel.concessions.core.data.model.response.UserProfileResponse;
import com.belravel.concessions.core.data.model.response.VenueLocationsResponse;
import com.belravel.concessions.ui.base.BaseActivity;
import com.belravel.concessions.util.UIUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class LocationSelectorActivity extends BaseActivity {

    /**
     * The intent extra keys are private; buildIntentWithLocationUUID is the way callers set them.
     */
    private static final String EXTRA_LOCATION_UUID = "extra_location_uuid";
    private static final String EXTRA_USER_PROFILE_RESPONSE = "extra_user_profile_response";

    /**
     * Subscriptions for the location load and the save request, kept so onDestroy can dispose them
     * and their callbacks no longer reach this activity's views.
     */
    private Disposable mDisposable;
    private Disposable mUpdateDisposable;

    /**
     * UUID of the location picked in the last spinner; only the last level's selection listener
     * writes it, and the save button reads it.
     */
    private String mLocationUUID = "";

    private LinearLayout mSpinnersContainerLinearLayout;
    private LinearLayout mLabelsContainerLinearLayout;
    private TextView mMessageTextView;

    /**
     * One spinner per response header, in header order; a spinner's position in this list is the
     * tree depth it shows.
     */
    private List<Spinner> mSpinnerList = new ArrayList<>();
    /**
     * Child indices along the path to the preselected location, deepest level first, as filled by
     * findUserSelection; populateSpinner reads it in reverse.
     */
    private List<Integer> mUserLocationIntegerList = new ArrayList<>();
    /**
     * Counts populateSpinner calls made while preselection indices exist, so the saved path is
     * applied only on the first pass through the levels and later user changes are left alone.
     */
    private int mCount;
    /**
     * Location object behind mLocationUUID, sent with the submit analytics action.
     */
    private Location mLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.concessions_activity_authentication);

        findViewById(R.id.button_cancel).setVisibility(View.GONE);

        LinearLayout containerLocationLinearLayout = findViewById(R.id.container_location);
        mSpinnersContainerLinearLayout = findViewById(R.id.container_spinners);
        mLabelsContainerLinearLayout = findViewById(R.id.container_labels);
        mMessageTextView = findViewById(R.id.message_text_view);

        Button saveButton = findViewById(R.id.button_save);
        // The button background's current drawable is cast to GradientDrawable and tinted with the
        // SDK primary color for both its fill and its 1dp stroke.
        GradientDrawable bgShape = (GradientDrawable) saveButton.getBackground().getCurrent();
        bgShape.setColor(ConcessionsSDK.getInstance().getPrimaryColor());
        bgShape.setStroke(UIUtils.convertDip2Pixels(this, 1), ConcessionsSDK.getInstance().getPrimaryColor());
        saveButton.setTextColor(ConcessionsSDK.getInstance().getPrimaryTextColor());
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateUserDefaultLocation(mLocationUUID);
            }
        });


        // Locations always load; a location UUID in the intent (may be null) is preselected.
        containerLocationLinearLayout.setVisibility(View.VISIBLE);
        getVenueLocations();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Reports the page view with the time since onResume, so each visible interval is logged
        // when the user leaves.
        AnalyticsManager.viewPage(getPage(), getTimeIntervalFromOnResume());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if ((mDisposable != null) && !mDisposable.isDisposed()) {

            mDisposable.dispose();

        }
        if ((mUpdateDisposable != null) && !mUpdateDisposable.isDisposed()) {

            mUpdateDisposable.dispose();
        }
    }

    @Override
    public Page getPage() {

        // The page is rebuilt from the serialized profile extra on every call.
        return new Pages.EditSeatLocationPage((UserProfileResponse) getIntent().getSerializableExtra(EXTRA_USER_PROFILE_RESPONSE));
    }

    private void getVenueLocations() {

        mDisposable = ConcessionsCoreManager.getInstance().getDataManager().getVenueLocations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<VenueLocationsResponse>() {                    @Override
                public void onSuccess(VenueLocationsResponse venueLocationsResponse) {
                    if (!TextUtils.isEmpty(venueLocationsResponse.getMessage())) {
                        mMessageTextView.setText(venueLocationsResponse.getMessage());
                    }
                    // Spinners are created before the preselection path is searched and before
                    // level 0 is filled, because populateSpinner looks spinners up by index.
                    if (venueLocationsResponse.getHeaders() != null) {
                        for (String header: venueLocationsResponse.getHeaders()) {
                            createSpinner(header);
                        }
                        String locationUuid = getIntent().getStringExtra(EXTRA_LOCATION_UUID);
                        if (locationUuid != null) {
                            // Must run before populateSpinner so mUserLocationIntegerList is
                            // already filled when the first level applies its selection.
                            findUserSelection(venueLocationsResponse.getRootLocation(),locationUuid);
                        }
                        populateSpinner(0, venueLocationsResponse.getRootLocation());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    showConnectionError(e);
                }
            });
    }

    /**
     * Adds one column: a label in the labels row and a dialog-mode spinner in the spinners row.
     * Both share weight-1 layout params, so with N headers each row splits into N equal columns
     * and label i lines up above spinner i.
     */
    private void createSpinner(String label) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT ,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1.0f);

        TextView labelTextView = new TextView(this);
        labelTextView.setLayoutParams(layoutParams);
        labelTextView.setTextColor(Color.BLACK);
        labelTextView.setText(label);
        mLabelsContainerLinearLayout.addView(labelTextView);

        Spinner spinner = new Spinner(this, Spinner.MODE_DIALOG);
        spinner.setLayoutParams(layoutParams);
        mSpinnerList.add(spinner);
        mSpinnersContainerLinearLayout.addView(spinner);
    }

    /**
     * Fills the spinner at index with the names of parentLocation's children, in child order, so a
     * spinner position equals a child index. A null parent or a null child list leaves the spinner
     * as it was. The listener drives the cascade: picking a position in a middle level refills the
     * next level with that child's children, and at the last level it stores the chosen child as
     * the selection.
     */
    private void populateSpinner(int index, final Location parentLocation) {

        final Spinner spinner = mSpinnerList.get(index);

        if ((parentLocation != null) && (parentLocation.getChildLocations() != null)) {

            List<String> names = new ArrayList<>();
            for (Location location: parentLocation.getChildLocations()) {

                names.add(location.getName());
            }

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item,
                    names);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(arrayAdapter);

            // Example: headers Section, Row and Seat, and a saved seat reached through root child
            // 2, then child 0, then child 5, give the list [5, 0, 2]. Level 0 reads get(3 - 0 - 1)
            // = 2, level 1 reads get(1) = 0 and level 2 reads get(0) = 5.
            if (!mUserLocationIntegerList.isEmpty()) {
                mCount++;
                if (mCount <= mSpinnerList.size()) {
                    spinner.setSelection(mUserLocationIntegerList.get(mUserLocationIntegerList.size() - index - 1));
                }
            }
            // The selection is set before this listener is attached, so the listener's first
            // callback sees the preselected position and fills the next level from it.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The level is looked up at callback time from the spinner's place in
                    // mSpinnerList.
                    int currentIndex = mSpinnerList.indexOf(spinner);

                    if (currentIndex < (mSpinnerList.size() - 1)) {
                        populateSpinner(currentIndex + 1, parentLocation.getChildLocations().get(position));
                    } else {
                        mLocation = parentLocation.getChildLocations().get(position);
                        mLocationUUID = mLocation.getUUID();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Walks the tree depth first with an explicit stack, looking for a child whose UUID matches.
     * On a match it records that child's index within its parent, then searches again from the
     * root for the parent's UUID. Indices are therefore added deepest first, up to a child of the
     * root. The search for the root's own UUID matches nothing, which ends the chain. The walk
     * continues after a match and visits every node.
     */
    private void findUserSelection (Location rootLocation, String locationUUID) {
        Stack<Location> childLocationStack = new Stack<>();
        childLocationStack.push(rootLocation);
        while (!childLocationStack.isEmpty()) {
            Location currentLocation = childLocationStack.pop();
            if (currentLocation != null && currentLocation.getChildLocations() != null) {
                for (int i = 0; i < currentLocation.getChildLocations().size(); i++) {
                    Location childLocation = currentLocation.getChildLocations().get(i);
                    // equals is called on the child's UUID, so every child visited needs a
                    // non-null UUID.
                    if (childLocation.getUUID().equals(locationUUID)) {
                        mUserLocationIntegerList.add(i);
                        findUserSelection(rootLocation, currentLocation.getUUID());
                    }
                    childLocationStack.push(childLocation);
                }
            }
        }
    }

    /**
     * Logs the submit action with the current mLocation, then sends the UUID. On an accepted
     * response UIUtils.handleGenericResponse gets a runnable that calls finish. Otherwise the
     * response status is shown as both the title and the message of an error dialog.
     */
    private void updateUserDefaultLocation(String locationUUID) {

        AnalyticsManager.performAction(new Actions.SeatLocationSubmitAction(mLocation), getPage());

        mUpdateDisposable = ConcessionsCoreManager.getInstance().getDataManager().updateUserDefaultLocation(locationUUID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                    @Override
                    public void onSuccess(GenericResponse genericResponse) {

                        if (genericResponse.isSuccessful()) {
                            UIUtils.handleGenericResponse(LocationSelectorActivity.this, genericResponse, new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });

                        } else {
                            String error = genericResponse.getStatus();
                            UIUtils.showErrorDialog(LocationSelectorActivity.this, error, error, getPage());

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showConnectionError(e);
                    }
                });
    }

    /***
     * Builds the intent for this activity
     * @param context applicable context
     * @param userLocationUUID users location uuid, may be null
     * @param userProfileResponse users current profile response including previous location information
     * @return intent for this activity
     */
    public static Intent buildIntentWithLocationUUID(Context context, String userLocationUUID, UserProfileResponse userProfileResponse) {

        // The UUID may be null; getVenueLocations then skips preselection.
        Intent intent = new Intent(context, LocationSelectorActivity.class);
        intent.putExtra(EXTRA_LOCATION_UUID, userLocationUUID);
        intent.putExtra(EXTRA_USER_PROFILE_RESPONSE, userProfileResponse);
        return intent;
    }
}
