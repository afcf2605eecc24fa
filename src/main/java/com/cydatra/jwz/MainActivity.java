package com.cydatra.jwz;

import a.b.c.i;
import a.h.b.g;
import a.o.v.c_2;
import a.o.v.d_2;
import a.o.v.e_2;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.navigation.NavController;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.ref.WeakReference;

public class MainActivity extends i {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        c_2.b_2 appBarConfigurationBuilder = new c_2.b_2(
                R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications);
        c_2 appBarConfiguration = new c_2(appBarConfigurationBuilder.a, null, null, null);
        View navHostView;
        // requireViewById exists from API 28 and throws when the id is not found; the older branch
        // reproduces that with an explicit null check.
        if (Build.VERSION.SDK_INT >= 28) {
            navHostView = requireViewById(R.id.nav_host_fragment);
        } else {
            navHostView = findViewById(R.id.nav_host_fragment);
            if (navHostView == null) {
                throw new IllegalArgumentException("ID does not reference a View inside this Activity");
            }
        }
        NavController navController = g.s(navHostView);
        // The navigation wiring below needs a controller, so a missing one fails at startup.
        if (navController == null) {
            throw new IllegalStateException("Activity " + this + " does not have a NavController set on 2131296637");
        }
        navController.a(new a.o.v.b_2(this, appBarConfiguration));
        navView.setOnNavigationItemSelectedListener(new d_2(navController));
        // The view is handed over only through a WeakReference, so this holder does not keep the
        // bottom navigation view reachable.
        WeakReference<BottomNavigationView> navViewReference = new WeakReference<>(navView);
        navController.a(new e_2(navViewReference, navController));
    }

}
