/*
 * Navigation callbacks for the registration flow, one per step or outcome; most pass along the
 * data gathered so far, such as VehicleData on the way to the medical info step.
 */
package com.mm.neopanicguard.neopg.registration.interfaces;

import com.mm.neopanicguard.neopg.registration.UserData;
import com.mm.neopanicguard.neopg.registration.fragment.aboutyou.AboutUser;
import com.mm.neopanicguard.neopg.registration.fragment.vehicle.VehicleData;

public interface OnFragmentToggle {
    void onUserDataFragment();

    void onCompletingFragment(UserData data);

    void onVehicleDetailsFragment(AboutUser aboutUser);

    void onMedicalInfoFragment(VehicleData vehicleData);

    void onEmailConfirmFragment(UserData data);

    void onRegistrationFinish(String emailFromSession);

    void onAboutYouFragment(boolean needRestoreData);
}
