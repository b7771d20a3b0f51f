/*
 * Inflates the language screen, sets the activity title, and binds one LanguageListAdapter to the
 * list as both its rows and its item-click handler.
 */
package com.galravo.backup.DispLogic.listeners;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;

/**
 * Lets the user choose the application language.
 */
public class LanguageFragment extends AbstractFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.set_language_fragment, container, false);
		
		getActivity().setTitle(R.string.Language);
        ListView listView = (ListView)view.findViewById(R.id.listview_languages);
        LanguageListAdapter adapt = new LanguageListAdapter(getActivity());
        listView.setAdapter(adapt);
        // Using the same adapter as the click handler lets it act on the rows it supplied itself.
        listView.setOnItemClickListener(adapt);
		return view;
	}

}
