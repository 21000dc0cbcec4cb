/*
 * Offers two cards that each open a new screen. The camera card shows a short toast and starts
 * CameraActivity, and the events card starts EventsListActivity. Neither intent carries extras,
 * and the fragment keeps no state beyond the two card references.
 */
package in.ixrofen.ixrofen.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.activities.CameraActivity;
import in.ixrofen.ixrofen.activities.EventsListActivity;

public class RentOrEventFragment extends Fragment {

    private CardView cameraCard, eventsCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rentorevent_frag, container, false);
        cameraCard = (CardView) view.findViewById(R.id.cv11);
        eventsCard = (CardView) view.findViewById(R.id.cv12);

        cameraCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toast and the new screen come from the same tap; no data travels with the
                // intent.
                Toast.makeText(getActivity(), "Select Camera!", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(getActivity(), CameraActivity.class);
                startActivity(i);
            }
        });

        eventsCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), EventsListActivity.class);
                startActivity(i);
            }
        });
        return view;
    }
}
