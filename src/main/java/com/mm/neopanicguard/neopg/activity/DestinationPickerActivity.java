/*
 * Lets the user pick a destination from saved places or from a text search, and returns the choice
 * to the caller as an activity result. The rows come from shared Session state:
 * Session.destinationListJson holds the saved places, and Session.myCurrentLocation feeds an
 * optional leading current-location row. Whether that row appears depends on requestCode and on
 * edit mode. Non-empty input queries the places service around the current coordinates, and empty
 * input restores the saved list. The options menu toggles an edit mode whose edit and delete
 * actions update the server, reload every place into Session and refresh AddressListAdapter, which
 * reads and replaces this activity's places list.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.api.GetPlacecesByTextFromGoogle;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.EditNameDialog;
import com.mm.neopanicguard.neopg.fragment.JourneyFragment;
import com.mm.neopanicguard.neopg.objects.AdressesGson;
import com.mm.neopanicguard.neopg.objects.CreatePlaceRequest;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.Place;
import com.mm.neopanicguard.neopg.objects.PlaceFromXml;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;

public class DestinationPickerActivity extends BaseActivity implements EditNameDialog.OnUpdateNameListener {


    EditText pointEditText;

    GetPlacecesByTextFromGoogle getPlacecesByTextFromGoogle;

    ListView pointsListView;

    /**
     * Compared with JourneyFragment.FINISH_DEST to decide whether a current-location row leads the
     * list and what tapping row 0 does.
     */
    int requestCode;

    TextView listViewStatusTextView;

    /**
     * Shared with AddressListAdapter: update replaces it, and getCount, getItem and takePoinit
     * read it.
     */
    ArrayList<Place> places = new ArrayList<>();

    AddressListAdapter adapter;

    /**
     * When true, rows are inflated with edit and delete buttons, and saved-place lists get no
     * current-location row.
     */
    boolean editFields = false;
    /**
     * One-shot flag: the next action_settings selection clears it and returns true without
     * changing editFields or the item's title.
     */
    boolean skipNextEditToggle = false;

    ServerApiErrorHandler myErrorHandler;

    void textChanged(TextView inputTextView, CharSequence inputString) {
        // Cancels background tasks queued under the id cancellable_task, interrupting any that are
        // running, so an older search cannot deliver after a newer one.
        BackgroundExecutor.cancelAll("cancellable_task", true);

        // Empty input shows the saved destinations under the previous-destination heading; any
        // other text starts a search.
        if (inputString.toString().equals("")) {
            convertToArrayOfAddresses(Session.destinationListJson.places);

            adapter.update(convertToArrayOfAddresses(Session.destinationListJson.places));
            listViewStatusTextView.setText(getResources().getString(R.string.previous_destination));

        } else {
            if (!editFields) {
                // Switch into edit mode without toggling the menu item's state
                skipNextEditToggle = true;
                // Reads the menu saved in onCreateOptionsMenu, so the options menu must already
                // exist when non-empty text arrives.
                onOptionsItemSelected(menu.findItem(R.id.action_settings));
            }
            getPlaces(inputString.toString());
        }
    }

    void hideActionBar(){
        getSupportActionBar().hide();

    }

    /**
     * The adapter is attached first, then filled from Session.destinationListJson; Session must
     * already hold the saved list.
     */
    void initListviewFromDb() {
        adapter = new AddressListAdapter(places);
        pointsListView.setAdapter(adapter);
        updateListviewWithPresaved();
    }

    private void updateListviewWithPresaved() {
        places = convertToArrayOfAddresses(Session.destinationListJson.places);
        adapter.update(places);
    }

    void setExceptionHandler() {
        getPlacecesByTextFromGoogle.setRestErrorHandler(myErrorHandler);
        apiAction.setRestErrorHandler(myErrorHandler);
    }

    void getPlaces(String adress) {
        // Builds a "latitude,longitude" bias string, e.g. "52.1,4.3". Session.myCurrentLocation
        // and its latLng must be non-null.
        String currentLatLng = Session.myCurrentLocation.latLng.latitude + "," + Session.myCurrentLocation.latLng.longitude;

        // A blocking call; its result, possibly null, goes straight to updateListFromGooglePlaces,
        // which handles null results.
        AdressesGson adressesGson = getPlacecesByTextFromGoogle.getAdresses(adress, currentLatLng);
        updateListFromGooglePlaces(adressesGson);
    }

    void updateListFromGooglePlaces(AdressesGson adressesGson) {
        places = convertToArrayOfAddresses(adressesGson);

        listViewStatusTextView.setText(getString(R.string.search_result));
        adapter.update(places);
    }

    /**
     * Example: with requestCode other than FINISH_DEST and three results, the list has four rows,
     * where row 0 is the current location with an empty name. Every row gets id -1 because none is
     * a saved place.
     */
    private ArrayList<Place> convertToArrayOfAddresses(AdressesGson adressesGson) {
        ArrayList<Place> addresses = new ArrayList<>();

        // Request code FINISH_DEST leaves out the leading current-location row; every other caller
        // gets it at position 0, which the row click handler relies on.
        if (requestCode != JourneyFragment.FINISH_DEST) {
            Place place = new Place();
            place.id = -1;
            place.name = "";
            place.address = Session.myCurrentLocation.address;
            place.latLng = Session.myCurrentLocation.latLng;
            addresses.add(place);
        }

        if (adressesGson != null && adressesGson.results != null) {
            for (int i = 0; i < adressesGson.results.size(); i++) {
                Place place = new Place();
                place.id = -1;
                place.name = adressesGson.results.get(i).name;
                place.address = adressesGson.results.get(i).current_address;
                place.latLng = adressesGson.results.get(i).geometry.location.getlatLng();
                addresses.add(place);
            }
        } else if (requestCode == JourneyFragment.FINISH_DEST) {

            Place place = new Place();
            place.id = -1;
            place.name = "";
            if (Session.myCurrentLocation != null && Session.myCurrentLocation.address != null) {
                place.address = Session.myCurrentLocation.address;
            } else {
                place.address = "";
            }
            place.latLng = Session.myCurrentLocation.latLng;
            addresses.add(place);
        }

        return addresses;
    }

    /**
     * Saved places keep their server ids, which the edit and delete buttons pass on. The "my
     * location" row is left out for FINISH_DEST and in edit mode, so in edit mode every row is a
     * saved place.
     */
    private ArrayList<Place> convertToArrayOfAddresses(PlaceFromXml[] places) {
        ArrayList<Place> addresses = new ArrayList<>();

        if (requestCode != JourneyFragment.FINISH_DEST && ! editFields) {
            Place place = new Place();
            place.id = -1;
            place.name = getResources().getString(R.string.my_location);
            place.address = Session.myCurrentLocation.address;
            place.latLng = Session.myCurrentLocation.latLng;
            addresses.add(place);
        }


            // The loop assumes a non-null array; an empty one leaves at most the current-location
            // row.
            for (PlaceFromXml p:places){
                Place place = new Place();
                place.id = p.getId();
                place.name = p.getName();
                place.address = p.getAddress();
                place.latLng = p.getLatLng();
                addresses.add(place);
            }


        return addresses;
    }

    private Menu menu;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.destination_picker, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Each press flips edit mode and swaps the title between "done" and "edit". The list is
        // rebuilt afterwards, because the current-location row depends on editFields.
        if (id == R.id.action_settings) {
            if (skipNextEditToggle) {
                skipNextEditToggle = false;
                return true;
            }
            if (editFields) {
                item.setTitle(getResources().getString(R.string.edit));
                editFields = false;


                // Outside edit mode the list stops taking focus, so taps go to the row click
                // listeners set in getView.
                pointsListView.setItemsCanFocus(false);
                pointsListView.setClickable(false);
                pointsListView.setFocusable(false);
                adapter.update(convertToArrayOfAddresses(Session.destinationListJson.places));
            } else {
                item.setTitle(getResources().getString(R.string.done));
                editFields = true;

                pointsListView.setItemsCanFocus(true);
                pointsListView.setClickable(true);
                pointsListView.setFocusable(true);
                convertToArrayOfAddresses(Session.destinationListJson.places);

                adapter.update(convertToArrayOfAddresses(Session.destinationListJson.places));
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class AddressListAdapter extends BaseAdapter {
        ArrayList<Place> addressesList = new ArrayList<>();
        LayoutInflater layoutInflater;

        private AddressListAdapter(ArrayList<Place> addressesList) {
            // Keeps its own copy, but every read below uses the activity's places field, which
            // update replaces.
            this.addressesList = new ArrayList<>(addressesList);
            layoutInflater = LayoutInflater.from(getApplicationContext());
        }

        public void update(ArrayList<Place> addressesList) {
            places = new ArrayList<>(addressesList);
            this.notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return places.size();
        }

        @Override
        public Place getItem(int position) {
            return places.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Saved places give their server id; the current-location row and search results give
            // -1.
            return getItem(position).id;
        }

        @Override
        public View getView(final int position, View rowView, ViewGroup parent) {

            // Views are inflated fresh for every row instead of reusing rowView, because the
            // layout differs between the two modes.
            if (editFields) {
                rowView = layoutInflater.inflate(R.layout.place_list_item_edit, parent, false);
                TextView nameTextView = (TextView) rowView.findViewById(R.id.name_text_view);

                TextView adressTextView = (TextView) rowView.findViewById(R.id.address_text_view);
                ImageButton editButton = (ImageButton) rowView.findViewById(R.id.edit_button);
                ImageButton deleteBurron = (ImageButton) rowView.findViewById(R.id.delete_button);
                View textContainer = rowView.findViewById(R.id.text_container);
                // Tapping either the text or the edit button opens the rename dialog for this
                // row's place id.
                textContainer.setOnClickListener((View v) -> showEditDialog(String.valueOf(getItemId(position))));
                editButton.setOnClickListener((View v) -> showEditDialog(String.valueOf(getItemId(position))));
                deleteBurron.setOnClickListener((View v) -> {
                    RlyDeleteDialog alertDialog = new RlyDeleteDialog();
                    Bundle args = new Bundle();
                    // The id travels in the fragment arguments, so the dialog can read it back in
                    // onCreate, including when it is recreated.
                    args.putString("id", String.valueOf(getItemId(position)));
                    alertDialog.setArguments(args);
                    alertDialog.show(getSupportFragmentManager(), "aasd");

                });


                adressTextView.setText(getItem(position).address);
                nameTextView.setText(getItem(position).name);
            } else {
                rowView = layoutInflater.inflate(R.layout.place_list_item, parent, false);
                TextView nameTextView = (TextView) rowView.findViewById(R.id.name_text_view);
                TextView adressTextView = (TextView) rowView.findViewById(R.id.address_text_view);

                adressTextView.setText(getItem(position).address);
                nameTextView.setText(getItem(position).name);

                rowView.setOnClickListener((new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position 0 is the current-location row unless request code is
                        // FINISH_DEST; tapping it tries to snap to a nearby listed place.
                        if (requestCode == JourneyFragment.FINISH_DEST || position != 0) {
                            chooseThisPlace(getItem(position));
                        } else {
                            takePoinit();
                        }
                    }
                }));
            }
            return rowView;

        }

        // Picks the first listed place within 30 meters of the current location
        void takePoinit(){
            LatLng myLatLng= getItem(0).latLng;
            // The provider string only labels the Location; only the coordinates set here affect
            // distanceTo.
            Location myLocation = new Location("a");
            myLocation.setLatitude(myLatLng.latitude);
            myLocation.setLongitude(myLatLng.longitude);
            for (int i =1;i<places.size();i++){
                Place place = places.get(i);
                Location l = new Location("a");
                l.setLatitude(place.latLng.latitude);
                l.setLongitude(place.latLng.longitude);
                if (myLocation.distanceTo(l)<30){
                    chooseThisPlace(place);
                    return;

                }
            }
            chooseThisPlace(getItem(0));
        }
        private void chooseThisPlace( Place place) {
            // The caller reads the extras id, name, latlng and address; id is -1 for anything that
            // is not a saved place.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("id", place.id);
            resultIntent.putExtra("name", place.name);
            resultIntent.putExtra("latlng", place.latLng);
            resultIntent.putExtra("address", place.address);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }


    /**
     * Must be static with a no-argument constructor so the fragment manager can recreate it; its
     * state comes only from arguments.
     */
    public static class RlyDeleteDialog extends DialogFragment {

        String id = "";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Throws if shown without arguments; the delete button always sets the "id" argument.
            id = getArguments().getString("id");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            return new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.delete_point))
                    .setPositiveButton(getResources().getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    RlyDeleteDialog.this.getDialog().dismiss();
                                    ((DestinationPickerActivity) getActivity()).deletePoint(id);
                                }
                            }
                    )
                    .setNegativeButton(getActivity().getString(R.string.no),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    RlyDeleteDialog.this.getDialog().dismiss();
                                }
                            }


                    ).create();

        }
    }

    void deletePoint(String id) {
        // After a successful delete the full list is fetched again and the adapter refreshed; a
        // failed delete, or one with no answer, changes nothing.
        DefaultJsonResponse response = apiAction.deletePlace(id);
        if (response != null && response.isSuccess()) {
            Session.destinationListJson = apiAction.getAllPlaces();
            notyfiDataChange();


        }
    }

    void notyfiDataChange() {
        adapter.update(convertToArrayOfAddresses(Session.destinationListJson.places));
    }


    @Override
    public void onUpdateName(PlaceFromXml p, String name) {
        updatePoint(p, name);
    }

    void updatePoint(PlaceFromXml p, String name) {
        CreatePlaceRequest r = new CreatePlaceRequest();
        r.name = name;
        r.address = p.address;
        // Double.valueOf parses the stored coordinate strings and throws NumberFormatException on
        // non-numeric text.
        r.latitude = Double.valueOf(p.lat);
        r.longitude = Double.valueOf(p.lng);

        // The name is the only changed value; address and coordinates are resent as they are.
        // Success reloads the full list the same way deletePoint does.
        DefaultJsonResponse response = apiAction.updatePlace(r.multiValueMap(),p.id);
        if (response != null && response.isSuccess()) {
            Session.destinationListJson = apiAction.getAllPlaces();
            notyfiDataChange();
        }
    }

    private void showEditDialog(String id) {
        // The edit dialog gets only the id; it hands a PlaceFromXml and the new name back through
        // onUpdateName.
        EditNameDialog.newInstance(id).show(getSupportFragmentManager(),"");
    }

    @Override
    protected void onStart() {
        super.onStart();
        onCrash();
    }
}
