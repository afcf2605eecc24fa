/*
 * Hosts the bottom-navigation screen, tying both the navigation view and the action bar to the
 * navigation controller found in the nav_host_fragment view, so picking a tab swaps destinations.
 */
package com.cydatra.jwz;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration.Builder appBarConfigurationBuilder = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications);
        // Home, dashboard and notifications are all top-level destinations, so none of them shows
        // an Up arrow.
        AppBarConfiguration appBarConfiguration = appBarConfigurationBuilder.build();
        View navHostView;
        // On API 28 and later requireViewById throws by itself when the id is missing; older
        // versions check for null and throw the same exception type.
        if (Build.VERSION.SDK_INT >= 28) {
            navHostView = requireViewById(R.id.nav_host_fragment);
        } else {
            navHostView = findViewById(R.id.nav_host_fragment);
            if (navHostView == null) {
                throw new IllegalArgumentException("ID does not reference a View inside this Activity");
            }
        }
        NavController navController = Navigation.findNavController(navHostView);
        if (navController == null) {
            throw new IllegalStateException("Activity " + this + " does not have a NavController set on 2131296637");
        }
        // The action bar title and Up button follow the current destination, and the bottom view
        // selects destinations and highlights the matching item.
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);
    }

}
