/*
 * Runs a one-shot cleanup: each start command fetches all emergency contacts from the server,
 * deletes every contact that belongs to no group, then stops the service. The apiAction and
 * myErrorHandler fields are not assigned here, and onCreate already uses apiAction, so a subclass
 * must fill them before super.onCreate runs, as ContactsService_ does. Any exception during the
 * fetch or the deletions ends the service through stopSelf.
 */
package com.mm.neopanicguard.neopg.service;

import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.CallSuper;

import com.mm.neopanicguard.neopg.api.ServerApiAction;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler;
import com.mm.neopanicguard.neopg.objects.EmergencyContactsResponseJson;
import com.mm.neopanicguard.neopg.objects.OneContactResponse;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;

public class ContactsService extends BaseForegroundService{
    ServerApiAction apiAction;

    /**
     * Needs both apiAction and myErrorHandler already assigned, or this throws.
     */
    void setExceptionHandler(){
        apiAction.setRestErrorHandler(myErrorHandler);
    }
    ServerApiErrorHandler myErrorHandler;
    EmergencyContactsResponseJson emergencyContactsResponseJson;
    public ContactsService() {
    }

    @CallSuper
    @Override
    public void onCreate() {
        super.onCreate();
        RootUrlUtils utils = new RootUrlUtils(this);
        apiAction.setRootUrl(utils.getRootUrl());

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getContacts();
        // The service is not recreated if the system kills it before the cleanup finishes.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    void getContacts(){
        try{
            // Any failure fetching contacts is swallowed here, and the service is stopped.
            emergencyContactsResponseJson = apiAction.getAllContacts();
            deleteContacts();

        }catch (Exception e){
            stopSelf();
        }

    }
    void deleteContacts(){
        try{
            for(OneContactResponse op:emergencyContactsResponseJson.contacts){
                // Only contacts with an empty groups list are deleted; a null groups list throws,
                // so the catch below stops the service and the remaining contacts are skipped.
                if(op.groups.size()==0){
                    deleteSingleContact(op);
                }
            }
            stopSelf();
        }catch (Exception e){
            stopSelf();
        }


    }
    void deleteSingleContact(OneContactResponse contactObj){
        apiAction.deleteEmergencyContact(contactObj.id);
    }
}
