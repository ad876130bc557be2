package com.mm.neopanicguard.neopg.registration.fragment.vehicle;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Form state for the vehicle step. Empty strings mean nothing was typed yet.
 */
public class VehicleData {

    private String make = "";
    private String model = "";
    private String colour = "";
    private String registrationPlate = "";
    private boolean needSendData = false;

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public String getRegistrationPlate() {
        return registrationPlate;
    }

    public void setRegistrationPlate(String registrationPlate) {
        this.registrationPlate = registrationPlate;
    }

    public boolean needSendData() {
        return needSendData;
    }

    public void setNeedSendData(boolean needSendData) {
        this.needSendData = needSendData;
    }

    /**
     * The hash is always sent; each vehicle value only when something was typed.
     */
    public MultiValueMap<String, String> multiValueMap(String hash) {
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        map.add("data[hash]", hash);
        if (!make.isEmpty()) {
            map.add("vehicleMake", make);
        }
        if (!model.isEmpty()) {
            map.add("vehicleModel", model);
        }
        if (!colour.isEmpty()) {
            map.add("vehicleColour", colour);
        }
        if (!registrationPlate.isEmpty()) {
            map.add("vehicleRegistrationPlate", registrationPlate);
        }
        return map;
    }
}
