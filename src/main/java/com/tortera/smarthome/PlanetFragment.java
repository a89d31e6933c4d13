/*
 * Fragment that inflates the planetfragment layout and wires its only button to show a short toast
 * naming the fragment. The button field is null until onCreateView has run, and each new view
 * replaces it.
 */
package com.tortera.smarthome;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

public class PlanetFragment extends Fragment
{

	public Button planetButton;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
	{
		View planetView = inflater.inflate(R.layout.planetfragment, container, false);
		// The cast relies on the btn_plante_button id in planetfragment being a Button, and the
		// click listener below needs it to be non-null.
		planetButton = (Button) planetView.findViewById(R.id.btn_plante_button);
		planetButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Toast.makeText(getActivity(), "PlanetFragment", Toast.LENGTH_SHORT).show();
			}
		});
		return planetView;
	}
}
