/*
 * Sets up an activity whose content is a layout holding the tabs fragment, then finds that
 * fragment by its id through the support fragment manager.
 */
package com.SolvoLia.MettanLibrary.Fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.EvriTia.BdBuzz.R;

public class MTFragmentedTabActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mtfragmentedtabactivity);
        
        FragmentManager fm = getSupportFragmentManager();
        MTTabsFragment tabFrag = (MTTabsFragment)fm.findFragmentById(R.id.MTtabs_fragment);
    }
}
