/*
 * Supplies the two tabs of the attractions screen. Position 0 is an opening-status fragment given
 * the attraction list and the update label, and position 1 is a list fragment given the same list.
 * Tab titles come from string resources through the context stored at construction.
 */
package com.obrinia.attractions.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obrinia.attractions.R;
import com.obrinia.attractions.fragment.FragmentListeAttractions;
import com.obrinia.attractions.fragment.FragmentOuvertureAttraction;
import com.obrinia.attractions.objects.Attraction;

import java.util.ArrayList;

public class MainAttractionsPageAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private ArrayList<Attraction> listAttractions;
    private String date;


    public MainAttractionsPageAdapter(FragmentManager fm, Context context, ArrayList<Attraction> listAttractions, String date) {
        super(fm);
        this.context = context;
        // The list and label are stored as given and passed to each fragment created later.
        this.listAttractions = listAttractions;
        this.date = date;
    }


    @Override
    public Fragment getItem(int position) {
        // A new fragment is created on each call, because the state pager adapter may destroy
        // pages and ask for them again.
        switch (position) {
            // Ouverture des attractions
            case 0:
                FragmentOuvertureAttraction fragmentTab1 = FragmentOuvertureAttraction.newInstance(listAttractions, date);
                return fragmentTab1;
            // Liste des attractions
            case 1:
                FragmentListeAttractions fragmentTab2 = FragmentListeAttractions.newInstance(listAttractions);
                return fragmentTab2;
        }
        return null;
    }

    /**
     * Renvoie le nombre d'écran
     */
    @Override
    public int getCount() {
        // Keeps positions to 0 and 1, the only cases that getItem and getPageTitle handle.
        return 2;
    }


    /**
     * Renvoie le titre de chaque écran
     */
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            // Ouverture des attractions
            case 0:
                return context.getResources().getString(R.string.ouvertureAttr);

            // Liste des attractions
            case 1:
                return context.getResources().getString(R.string.listeAttr);
        }
        return null;
    }
}
