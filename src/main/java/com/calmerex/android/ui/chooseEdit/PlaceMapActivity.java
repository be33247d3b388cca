/*
 * Lets the user pick a spot on an AMap map and returns its coordinates, address and township. The
 * camera starts at the passed coordinates, or at a fixed default when 0,0 is passed. Each finished
 * camera move asks ValidServiceBounds whether the center is served, with the answer arriving in
 * onServiceAvailable. Unless the move came from tapping a list row, it also reverse-geocodes the
 * center to refill the list with nearby places. Search queries from the action bar arrive as
 * ACTION_SEARCH intents in handleIntent and run a keyword search. The data list, mSelectedPosition
 * and isUserSetCameraUpdate tie the list, the adapter and the camera listener together.
 */
package com.calmerex.android.ui.chooseEdit;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.calmerex.android.support.DividerItemDecoration;
import com.calmerex.android.ui.BaseActivity;
import com.calmerex.android.utils.SimpleDialogUtils;
import com.calmerex.android.utils.ValidServiceBounds;
import com.xichexia.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlaceMapActivity extends BaseActivity implements AMapLocationListener, LocationSource,
        ValidServiceBounds.OnServiceAvailableListener {

    /**
     * Camera target used when the caller passes 0,0.
     */
    private static LatLng huinanCenter = new LatLng( 31.043882, 121.765740);
    private AMap aMap;
    private MapView mapView;

    /**
     * The map's callback handed over in activate; deactivate clears it so later location fixes are
     * dropped.
     */
    private OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager;

    /**
     * Set by a row tap just before its camera animation, so that the next onCameraChangeFinish
     * checks availability but keeps the current list instead of calling searchAround; reset there.
     */
    private boolean isUserSetCameraUpdate = false;

    /**
     * Rows of the list, filled either by searchAround or by searchKeyWord; every search clears it
     * first.
     */
    private List<PoiItem> data = new ArrayList<>(  );
    private PlaceMapAdapter adapter;
    /**
     * Index of the highlighted row; reset to 0 whenever data is replaced, so the first row of new
     * results is highlighted.
     */
    private int mSelectedPosition = 0;
    private RecyclerView placesList;
    private ProgressBar loadingPoi;

    private TextView serviceAvailableView;
    /**
     * Cleared when a camera move finishes and set by the onServiceAvailable report for that move.
     * The action button refuses to return while it is false.
     */
    private boolean isAvailable = false;
    /**
     * Last township and formatted address reported by onServiceAvailable; the action button
     * returns these.
     */
    private String township = "";
    private String formattedAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_map);
        Toolbar mToolbar = (Toolbar) findViewById( R.id.toolbar_actionbar );
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mapView = (MapView) findViewById( R.id.map_view );
        mapView.onCreate( savedInstanceState );

        if( aMap == null ) {
            aMap = mapView.getMap();
        }

        double latitude = getIntent().getDoubleExtra( "passed_latitude", 0 );
        double longitude = getIntent().getDoubleExtra( "passed_longitude", 0 );
        // move camera to the passed place if there is one
        if( latitude != 0 || longitude != 0 ) {
            aMap.moveCamera( CameraUpdateFactory.newCameraPosition(
                    new CameraPosition( new LatLng( latitude, longitude ), 16, 0, 0 )
            ) );
        }
        else {
            // move camera to our default huinan center
            aMap.moveCamera( CameraUpdateFactory.newCameraPosition(
                    new CameraPosition( huinanCenter, 16, 0, 0 )
            ) );
        }

        placesList = (RecyclerView) findViewById( R.id.place_map_list );
        Button actionButton = (Button) findViewById( R.id.place_map_action );
        loadingPoi = (ProgressBar) findViewById( R.id.loading_poi );
        serviceAvailableView = (TextView) findViewById( R.id.service_available );

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon( BitmapDescriptorFactory.
                fromResource(R.drawable.new_blue_dot));
        myLocationStyle.strokeColor( Color.argb( 120, 100, 100, 255 ) );
        myLocationStyle.radiusFillColor( Color.argb( 100, 100, 100, 255 ) );
        myLocationStyle.strokeWidth( 1f );
        aMap.setMyLocationStyle( myLocationStyle );
        aMap.getUiSettings().setMyLocationButtonEnabled( true );
        aMap.getUiSettings().setZoomControlsEnabled( false );
        aMap.setLocationSource( this );
        // Only switched on when no spot was passed; enabling it makes the map call activate, which
        // starts location updates.
        if( latitude == 0 && longitude == 0 ) {
            aMap.setMyLocationEnabled( true );
        }

        aMap.setOnCameraChangeListener( new AMap.OnCameraChangeListener() {
            
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // when camera is moving, we do nothing
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Shows a loading note at once; the real answer for this center replaces it in
                // onServiceAvailable.
                setServiceAvailableView( R.color.service_available_black,
                        getString( R.string.service_available_loading ) );
                // The previous place's answer does not hold for the new one.
                isAvailable = false;
                ValidServiceBounds.checkServiceAvailable( cameraPosition.target.latitude,
                        cameraPosition.target.longitude, PlaceMapActivity.this, PlaceMapActivity.this );

                // Example: tapping row 3 sets the flag, the camera finishes, the flag is reset and
                // the list stays with row 3 highlighted; a drag leaves the flag false and reloads
                // the list around the new center.
                if( isUserSetCameraUpdate ) {
                    // no need to search around
                    isUserSetCameraUpdate = false;
                }
                else {
                    searchAround( cameraPosition.target.latitude, cameraPosition.target.longitude );
                }
            }
        } );

        placesList.setLayoutManager( new LinearLayoutManager( this ) );
        placesList.addItemDecoration( new DividerItemDecoration( this, LinearLayoutManager.VERTICAL ) );
        adapter = new PlaceMapAdapter();
        placesList.setAdapter( adapter );

        // when we start, we need to handle the intent
        handleIntent( getIntent() );

        actionButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAvailable is false from the end of each camera move until a positive answer
                // arrives, so a tap while the check is pending also shows the alert.
                if( !isAvailable ) {
                    SimpleDialogUtils.showSimpleAlertDialog(
                            PlaceMapActivity.this, 0, R.string.service_available_no,
                            R.string.positive_btn_string, 0, null, null
                    );
                }
                else {
                    // just finish it
                    Intent returnIntent = new Intent(  );
                    // The returned point is the camera center; a row tap centers the camera on
                    // that row's place.
                    returnIntent.putExtra( "passed_latitude", aMap.getCameraPosition().target.latitude );
                    returnIntent.putExtra( "passed_longitude", aMap.getCameraPosition().target.longitude );
                    returnIntent.putExtra( "passed_address", formattedAddress );
                    returnIntent.putExtra( "passed_township", township );
                    setResult( RESULT_OK, returnIntent );
                    finish();
                }
            }
        } );
    }

    @Override
    public void onServiceAvailable(String townShip, String formattedAddress) {
        // The township alone decides availability; it and the address are stored even when
        // unavailable, but the button will not return them then.
        isAvailable = ValidServiceBounds.isServiceAvailable( townShip );
        this.township = townShip;
        this.formattedAddress = formattedAddress;
        if( isAvailable ) {
            setServiceAvailableView( R.color.service_available_black, formattedAddress );
        }
        else {
            setServiceAvailableView( R.color.service_available_red,
                    getString( R.string.service_available_no ) );
        }
    }

    private void setServiceAvailableView( int color, String string ) {
        // The color argument is a resource id applied as the background.
        serviceAvailableView.setBackgroundResource( color );
        serviceAvailableView.setText( string );
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent( intent );
    }

    private void handleIntent(Intent intent) {
        // Only search intents are acted on; other intents are ignored.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);

            loadingPoi.setVisibility( View.VISIBLE );

            // Empties the list and shows the spinner while the keyword search runs.
            data.clear();
            resetSelectedPosition();
            adapter.notifyDataSetChanged();

            searchKeyWord( query );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle method forwards to mapView, which needs these calls to run and to keep
        // its state.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops location updates while the screen is paused.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState( outState );
        mapView.onSaveInstanceState( outState );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate( R.menu.menu_place_map, menu );
        final MenuItem searchItem = menu.findItem( R.id.action_search );

        SearchManager searchManager = (SearchManager) getSystemService( Context.SEARCH_SERVICE );
        SearchView   searchView = null;
        if (searchItem != null) {
            searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        }
        if( searchView != null ) {
            // Binds the SearchView to this activity's searchable configuration, so a submitted
            // query is sent as an ACTION_SEARCH intent that handleIntent reads.
            searchView.setSearchableInfo( searchManager.getSearchableInfo( getComponentName() ) );
            searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    if( searchItem != null ) {
                        // Collapses the search box; returning false leaves the submit to the
                        // SearchView's default handling.
                        MenuItemCompat.collapseActionView( searchItem );
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    return false;
                }
            } );

        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * These four android.location callbacks do nothing; only the AMapLocation version below
     * forwards updates.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Hands the fix to the map so its location marker moves; fixes after deactivate find
        // mListener null and are ignored.
        if( mListener != null && location != null ) {
            mListener.onLocationChanged( location );
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        Log.d( LOG_TAG, "locationSource activate" );
        mListener = listener;
        // The null check keeps repeated activate calls from creating a second manager; updates are
        // requested with a 600000 ms interval.
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            mAMapLocationManager.requestLocationData("lbs", TimeUnit.MINUTES.toMillis( 10 ), 20, this);
        }
    }

    @Override
    public void deactivate() {
        Log.d( LOG_TAG, "locationSource deactivate" );
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        // Clearing the field lets the next activate create a fresh manager.
        mAMapLocationManager = null;
    }

    private void resetSelectedPosition() {
        mSelectedPosition = 0;
    }

    private void searchAround( final double latitude, final double longitude ) {
        // Old rows are removed before the request starts, so they do not stay on screen while the
        // reverse geocode runs.
        data.clear();
        resetSelectedPosition();
        adapter.notifyDataSetChanged();

        loadingPoi.setVisibility( View.VISIBLE );

        RegeocodeQuery query = new RegeocodeQuery( new LatLonPoint( latitude, longitude ), 10, "autonavi" );
        GeocodeSearch search = new GeocodeSearch( this );
        search.getFromLocationAsyn( query );

        search.setOnGeocodeSearchListener( new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {

            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
                // Results that arrive once the activity is finishing are dropped.
                if( isFinishing() ) {
                    return;//we should not handle the result
                }

                // On any non-zero result code the spinner stays visible and the list stays empty.
                if( resultCode == 0 ) {
                    // succeed
                    if( loadingPoi.getVisibility() == View.VISIBLE ) {
                        loadingPoi.setVisibility( View.GONE );
                    }

                    data.clear();
                    resetSelectedPosition();
                    if( regeocodeResult == null ) {
                        Toast.makeText( PlaceMapActivity.this,
                                R.string.search_arount_no_result, Toast.LENGTH_SHORT ).show();
                    }
                    else {
                        // Row 0 is a made-up entry for the searched point itself, titled with
                        // position_poiitem and showing the formatted address, with an id built
                        // from the activity's hashCode. The nearby places follow it, and
                        // mSelectedPosition 0 highlights it.
                        PoiItem myPosition = new PoiItem( "" + hashCode(),
                                new LatLonPoint( latitude, longitude ),
                                getString( R.string.position_poiitem ),
                                regeocodeResult.getRegeocodeAddress().getFormatAddress()
                        );

                        data.add( myPosition );
                        data.addAll( regeocodeResult.getRegeocodeAddress().getPois() );

                        adapter.notifyDataSetChanged();
                    }

                }
            }
        } );
    }

    private void searchKeyWord( String keyWord ) {
        PoiSearch.Query query = new PoiSearch.Query( keyWord, "" );
        // Asks for the first page of up to ten results.
        query.setPageSize( 10 );
        query.setPageNum( 0 );

        PoiSearch poiSearch = new PoiSearch( this, query );
        poiSearch.setOnPoiSearchListener( new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int resultCode) {
                if( isFinishing() ) {
                    return;//we should not handle the result
                }

                if( resultCode == 0 ) {
                    // succeed
                    if( loadingPoi.getVisibility() == View.VISIBLE ) {
                        loadingPoi.setVisibility( View.GONE );
                    }

                    // Replaces whatever the list held, including nearby results from an earlier
                    // camera move.
                    data.clear();
                    resetSelectedPosition();
                    data.addAll( poiResult.getPois() );
                    adapter.notifyDataSetChanged();

                    // Centers the camera on the first hit at the current zoom. Because
                    // isUserSetCameraUpdate is false here, that move's onCameraChangeFinish runs
                    // searchAround for the point, which replaces these results with the places
                    // around it.
                    if( !data.isEmpty() ) {
                        // move camera to position
                        aMap.animateCamera( CameraUpdateFactory.newCameraPosition(
                                new CameraPosition( new LatLng(
                                        data.get( 0 ).getLatLonPoint().getLatitude(),
                                        data.get( 0 ).getLatLonPoint().getLongitude()
                                ), aMap.getCameraPosition().zoom, 0, 0 )
                        ) );
                    }
                }
            }

            @Override
            public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int resultCode) {

            }
        } );
        poiSearch.searchPOIAsyn();
    }

    class PlaceMapAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final ViewHolder holder = new ViewHolder( getLayoutInflater().inflate( R.layout.place_map_row, parent, false ) );
            holder.root.setClickable( true );
            holder.root.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tapped while the list changes has no position yet.
                    if( holder.getAdapterPosition() == RecyclerView.NO_POSITION ) {
                        return;
                    }
                    // Set before the animation so the camera listener skips searchAround for this
                    // move.
                    isUserSetCameraUpdate = true;
                    mSelectedPosition = holder.getAdapterPosition();
                    v.setSelected( true );
                    // Rebinding every row clears the highlight from the previously selected row.
                    notifyDataSetChanged();

                    // update the camera, after it updated, it will walk into camera listener
                    aMap.animateCamera( CameraUpdateFactory.newCameraPosition(
                            new CameraPosition( new LatLng(
                                    data.get( mSelectedPosition ).getLatLonPoint().getLatitude(),
                                    data.get( mSelectedPosition ).getLatLonPoint().getLongitude()
                            ),
                                    aMap.getCameraPosition().zoom,
                                    0,
                                    0 )
                    ) );
                }
            } );
            // row_selector draws the selected state that onBindViewHolder sets.
            holder.root.setBackgroundResource( R.drawable.row_selector );
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.name.setText( data.get( position ).getTitle() );
            holder.address.setText( data.get( position ).getSnippet() );
            // Recycled views keep their old state, so selection is set both ways on every bind.
            if( mSelectedPosition == position ) {
                holder.root.setSelected( true );
            }
            else {
                holder.root.setSelected( false );
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Holds the root, name and address views of one place_map_row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout root;
        public TextView name;
        public TextView address;

        public ViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById( R.id.place_map_root );
            name = (TextView) itemView.findViewById( R.id.place_map_name );
            address = (TextView) itemView.findViewById( R.id.place_map_address );
        }
    }
}
