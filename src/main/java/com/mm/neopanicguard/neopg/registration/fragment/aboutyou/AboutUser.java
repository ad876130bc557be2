/*
 * Holds the answers from the about-you screen across visits to it, and turns them into form fields
 * for a request. Every spinner text starts as the spInitialText placeholder, which marks that
 * spinner as not chosen.
 */
package com.mm.neopanicguard.neopg.registration.fragment.aboutyou;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class AboutUser {

    //radioButton position
    int rbCheckedPosition = -1;

    //radioButton gender
    String gender = "Male";

    //spinner positions
    int spHairColorPosition = -1;
    int spEyeColorPosition = -1;
    int spBuildPosition = -1;
    int spHeightPosition = -1;

    //spinner texts
    String hairColor;
    String eyeColor;
    String build;
    String height;
    public boolean sendData;

    private final String spInitialText;

    public AboutUser(String spInitialText) {
        this.spInitialText = spInitialText;
        this.hairColor = spInitialText;
        this.eyeColor = spInitialText;
        this.build = spInitialText;
        this.height = spInitialText;
        sendData = false;
    }

    /**
     * Gender and the hash are always added, and each spinner value only if it differs from the
     * placeholder; choosing only a hair colour gives three entries.
     */
    public MultiValueMap<String, String> multiValueMap(String hash) {
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        map.add("gender", gender);
        map.add("data[hash]", hash);
        if (!hairColor.equals(spInitialText)) {
            map.add("hairColor", hairColor);
        }
        if (!eyeColor.equals(spInitialText)) {
            map.add("eyeColor", eyeColor);
        }
        if (!build.equals(spInitialText)) {
            map.add("build", build);
        }
        if (!height.equals(spInitialText)) {
            map.add("height", height);
        }
        return map;
    }

}
