package com.obrinia.attractions.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.attractions.R;
import com.obrinia.attractions.activity.PointRemarquableActivity;
import com.obrinia.attractions.adapter.PtRemarquableAdapter;
import com.obrinia.attractions.objects.Attraction;
import com.obrinia.attractions.objects.PointRemarquableViewHolder;

import java.util.ArrayList;

/**
 * Classe qui gère le fragment permettant d'afficher la liste des points remarquables
 */
public class FragmentListeAttractions extends Fragment {
    /**
     * Bundle key under which newInstance stores the list and onCreate reads it back.
     */
    private static final String LIST = "listAttractions";       //l'id de la liste

    private ArrayList<Attraction> listAttractions = new ArrayList<>(); //la liste des points remarquables

    private RecyclerView recycler;      //le recycler pour la liste des points
    private TextView noAttractions;     //un textView qui apparait si aucun point remarquable n'a été trouvé

    /**
     * Constructeur du fragment
     *
     * @param listAttractions la liste des points à afficher
     * @return un fragment instancié
     */
    public static FragmentListeAttractions newInstance(ArrayList<Attraction> listAttractions) {
        FragmentListeAttractions fragment = new FragmentListeAttractions();
        Bundle args = new Bundle();
        // The list travels as a Serializable argument so that it is restored when the system
        // recreates the fragment. This requires Attraction to be Serializable.
        args.putSerializable(LIST, listAttractions);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * La première méthode appelée à la création d'un fragment.
     *
     * @param savedInstanceState potentiel variable sauvegardée d'une précédente instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Unchecked cast. Without arguments, the field keeps its initial empty list.
            listAttractions = (ArrayList<Attraction>) getArguments().getSerializable(LIST);
        }
    }

    /**
     * Méthode appelée deuxième pour la création d'un fragment
     *
     * @param inflater           le fragment à gonfler
     * @param container          le conteneur principal
     * @param savedInstanceState les potentielles variables sauvegardées d'une précédente instance
     * @return la vue gonflée
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_liste_attractions, container, false);
        getUI(view);

        // With an empty list no layout manager or adapter is set, so the recycler shows nothing
        // and noAttractions keeps its layout visibility.
        if (listAttractions.size() > 0) {
            noAttractions.setVisibility(View.GONE);
            // Two columns. PointRemarquableViewHolder colours cells by position modulo 4, so the
            // grid reads as a checkerboard.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            recycler.setLayoutManager(gridLayoutManager);

            //Création de l'adapter pour remplir le recyclerView
            PtRemarquableAdapter ptRemarquableAdapter = new PtRemarquableAdapter(listAttractions);
            ptRemarquableAdapter.setItemClick(new PointRemarquableViewHolder.OnClickOnItem() {
                //Quand on clique sur un item de la liste
                @Override
                public void onItemClick(View v, int position) {
                    //On va sur l'activity afin de visualiser plus de détails.
                    Intent intent = new Intent(getActivity(), PointRemarquableActivity.class);
                    // The position given by the adapter indexes the same list the adapter was
                    // built from. The park name is sent again separately under PARK.
                    intent.putExtra("PT_REMARQUABLE", listAttractions.get(position));
                    intent.putExtra("PARK", listAttractions.get(position).getParc());
                    startActivity(intent);
                }
            });
            recycler.setAdapter(ptRemarquableAdapter);
        }
        return view;
    }


    /**
     * Méthode qui instancie les différents UI de la vue
     *
     * @param view la vue gonflée
     */
    private void getUI(View view) {
        recycler = view.findViewById(R.id.recyclerViewAttractions);
        noAttractions = view.findViewById(R.id.noPts);
    }
}
