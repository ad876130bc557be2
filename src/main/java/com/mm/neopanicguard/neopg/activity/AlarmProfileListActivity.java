/*
 * Lets the user pick one of three alarm profiles, deterrent, personal or stealth, shown as check
 * boxes kept mutually exclusive, and opens the editor for a profile. The choice is read from
 * Storage when the views are bound and written back in onPause, so leaving the screen by any
 * route, including the save button, stores it.
 */
package com.mm.neopanicguard.neopg.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;

public class AlarmProfileListActivity extends BaseActivity {

    Storage storage;
    CheckBox deterrentRadioButton;
    CheckBox personalRadioButton;
    CheckBox stealthlRadioButton;

    /**
     * The clicked view must carry a tag; its string form goes to EditAlarmProfileActivity_ as the
     * ViewTag extra.
     */
    void goToEditAlarmProfileActivity(View view){

        Intent intent = new Intent();

        intent.setClass(this,    EditAlarmProfileActivity_.class);

        intent.putExtra("ViewTag", view.getTag().toString());

        startActivity(intent);

    }

    void profileChosen(View view){


        // All three are cleared first so only the clicked box stays checked. A tag matching none
        // of the three names leaves all of them unchecked.
        deterrentRadioButton.setChecked(false);
        personalRadioButton.setChecked(false);
        stealthlRadioButton.setChecked(false);

        if(view.getTag().toString().equals("deterrent_radio_button"))
            deterrentRadioButton.setChecked(true);

        if(view.getTag().toString().equals("personal_radio_button"))
            personalRadioButton.setChecked(true);

        if(view.getTag().toString().equals("stealth_radio_button"))
            stealthlRadioButton.setChecked(true);
    }

    void loadFromSettings(){
        storage=Storage.getInstance(getApplicationContext());
        String profileType = storage.getProfile();

        // The other boxes are not cleared here, so an unrecognised stored value leaves them as the
        // layout set them.
        if(profileType.equals("stealth")){
            stealthlRadioButton.setChecked(true);
        }
        if(profileType.equals("personal")){
            personalRadioButton.setChecked(true);
        }
        if(profileType.equals("deterrent")){
            deterrentRadioButton.setChecked(true);
        }
    }

    private void saveSettings(){

        // The checks run in order, so if several boxes were checked the last match, stealth, wins.
        // With none checked, the stored profile is left unchanged.
        if(deterrentRadioButton.isChecked())
            storage.setProfile("deterrent");
        if(personalRadioButton.isChecked())
            storage.setProfile("personal");
        if(stealthlRadioButton.isChecked())
            storage.setProfile("stealth");

        storage.save().release();

    }

    /*===========================================================================================================================================
                                                                        Lifecycle
    ===========================================================================================================================================*/

    void hideActionBar(){
        getSupportActionBar().hide();
    }

    @Override
    protected void onResume() {

        // The Storage instance is refreshed on every resume, and the onPause that follows relies
        // on it being set.
        storage = Storage.getInstance(getApplicationContext());
        super.onResume();
    }


    @Override
    protected void onPause() {

        super.onPause();

        // The profile is saved before updateGlobalAppSettings runs.
        saveSettings();
        updateGlobalAppSettings();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.alarm_profile_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void saveBtn(){
        // This only closes the screen; the choice is stored by the onPause that finishing
        // triggers.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        onCrash();
    }
}
