package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.CountryCacheManager;

/**
 * Lists the cached country names with their dial codes; a tap hands that code to the host.
 */
public class CountryCodesListFragment extends DialogFragment {

    private OnCodeChecked mListener;

    public static CountryCodesListFragment newInstance() {
        return new CountryCodesListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnCodeChecked) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement " + OnCodeChecked.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_country_codes_list, container, false);
        String[] names = CountryCacheManager.INSTANCE.getCountryNames();
        String[] codes = CountryCacheManager.INSTANCE.getCountryCodes();
        String[] rows = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            rows[i] = names[i] + " " + codes[i];
        }
        ListView list = root.findViewById(R.id.country_codes_list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            mListener.phoneCodePickedUp(codes[position]);
        });
        return root;
    }

    public interface OnCodeChecked {
        void phoneCodePickedUp(String code);
    }
}
