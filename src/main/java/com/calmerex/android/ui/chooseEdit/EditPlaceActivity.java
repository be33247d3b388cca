/*
 * Edits one place record. The form is filled from a PlaceInfo passed as the "passed_place_info"
 * extra, or a blank PlaceInfo is used when none is passed. Tapping the address opens
 * PlaceMapActivity for a result, and saving copies the form plus the picked coordinates and
 * township into the PlaceInfo. The latitude, longitude and townShip fields are shared between the
 * map result and the save step, and a location of exactly 0,0 is treated as none picked. The saved
 * object goes back to the caller through App.passedBackPlaceInfo, not through the result intent.
 */
package com.calmerex.android.ui.chooseEdit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calmerex.android.data.module.PlaceInfo;
import com.calmerex.android.ui.App;
import com.calmerex.android.ui.BaseActivity;
import com.xichexia.android.R;

public class EditPlaceActivity extends BaseActivity {

    private EditText  placeNameEdit;
    private TextView placeAddressView;
    private EditText placeCommentEdit;

    // the placeinfo to handle
    private PlaceInfo placeInfo;

    // two value for currently set
    private double latitude = 0;
    /**
     * Together with latitude, stays 0 until a passed place or a map result sets it; both still 0
     * is what savePlaceInfo reads as no location.
     */
    private double longitude = 0;
    /**
     * Filled from the map result; an empty value also counts toward an empty location in the save
     * check.
     */
    private String townShip = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_place);
        Toolbar mToolbar = (Toolbar) findViewById( R.id.toolbar_actionbar );
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        placeNameEdit = (EditText) findViewById( R.id.place_name );
        placeAddressView = (TextView) findViewById( R.id.place_address );
        placeCommentEdit = (EditText) findViewById( R.id.place_comment );
        Button saveButton = (Button) findViewById( R.id.place_save );

        // Without the extra a fresh PlaceInfo is used, so saving fills a blank object instead of
        // an existing one.
        placeInfo = getIntent().getParcelableExtra( "passed_place_info" );
        if( placeInfo == null ) {
            Log.d( LOG_TAG, "placeInfo is null" );
            placeInfo = new PlaceInfo();
        }
        else {
            String placeString = placeInfo.getPlaceName();
            placeNameEdit.setText( placeString == null ? "" : placeString );

            // Puts the cursor after the prefilled name so typing continues at its end.
            if( placeString != null ) {
                placeNameEdit.setSelection( placeInfo.getPlaceName().length() );
            }
            placeAddressView.setText( placeInfo.getPlaceAddress() );
            placeString = placeInfo.getPlaceComment();
            placeString = placeString == null ? "" : placeString;
            placeCommentEdit.setText( placeString );

            latitude = placeInfo.getPlaceGeoLat();
            longitude = placeInfo.getPlaceGeoLong();
            townShip = placeInfo.getPlaceTownInfo();
        }

        // set listener
        placeAddressView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaceMapActivity();
            }
        } );

        saveButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePlaceInfo();
            }
        } );
    }

    private void savePlaceInfo() {
        // Clears an error left from an earlier failed save before checking again.
        placeAddressView.setError( null );
        String name = placeNameEdit.getText().toString();
        String address = placeAddressView.getText().toString();
        String comment = placeCommentEdit.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // an empty address is only invalid when no location is set either
        if( TextUtils.isEmpty( address ) && latitude == 0 && longitude == 0
                && TextUtils.isEmpty( townShip ) ) {
            // Example: empty address text, latitude 0, longitude 0 and township "" gives this
            // error; once a map pick has set a non-zero latitude, saving passes even with empty
            // address text.
            placeAddressView.setError( getString( R.string.place_address_empty_invalid ) );
            focusView = placeAddressView;
            cancel = true;
        }

        if( cancel ) {
            focusView.requestFocus();
        }
        else {
            // set info
            placeInfo.setUserName( getCurrentUser().getUsername() );
            placeInfo.setPlaceName( name );
            placeInfo.setPlaceAddress( address );
            placeInfo.setPlaceGeoPoint( latitude, longitude );
            placeInfo.setPlaceComment( comment );
            placeInfo.setPlaceTownInfo( townShip );
            // Every form value and the user name are copied before the save call, so the object
            // handed back below carries the edited values.
            placeInfo.saveInBackground();

            // set result intent
            Intent returnIntent = new Intent(  );
            // The caller reads the saved object from this static field; returnIntent itself
            // carries no extras.
            App.passedBackPlaceInfo = placeInfo;
            setResult( RESULT_OK, returnIntent );
            finish();
        }
    }


    private void openPlaceMapActivity() {
        Intent intent = new Intent( this, PlaceMapActivity.class );
        // The current coordinates open the map at this place; 0,0 makes the map start at its
        // default spot and switch on the device location layer.
        intent.putExtra( "passed_latitude", latitude );
        intent.putExtra( "passed_longitude", longitude );
        // 4002 is matched again in onActivityResult to pick out this request.
        startActivityForResult( intent, 4002 );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled map or any other request code leaves the stored location untouched.
        if( requestCode == 4002 && resultCode == RESULT_OK ) {
            // get the result
            latitude = data.getDoubleExtra( "passed_latitude", 0 );
            longitude = data.getDoubleExtra( "passed_longitude", 0 );
            String address = data.getStringExtra( "passed_address" );
            // Coordinates and township are replaced even when no address text comes back.
            townShip = data.getStringExtra( "passed_township" );

            // A missing address keeps the old address and comment text on screen.
            if( address != null ) {
                placeAddressView.setText( address );// set address
                placeCommentEdit.setText( address );// fill the comment with the address too
                // Moves the cursor to the end of the copied address.
                placeCommentEdit.setSelection( address.length() );
            }
        }
    }
}
