package electron.media.pro.deletedwhatsappchatrecovery.splashexit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import electron.media.pro.deletedwhatsappchatrecovery.FragmentoPrincipal;
import electron.media.pro.deletedwhatsappchatrecovery.Instalacion;
import electron.media.pro.deletedwhatsappchatrecovery.R;

import java.util.ArrayList;

import unnamed.AppItem;
import unnamed.AppListAdapter;
import unnamed.AppListLoader;
import unnamed.PreferencesHelper;

/**
 * The launcher and the target of every notification tap. It shows the promoted apps once the
 * splash list arrives, and its button goes on to the setup wizard until a setup option was stored,
 * then to the main screen.
 */
public class SplashActivity extends AppCompatActivity implements AppListLoader.AppListCallback {
    AppListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        RecyclerView apps = findViewById(R.id.apps);
        apps.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppListAdapter(this, new ArrayList<AppItem>(), false);
        apps.setAdapter(adapter);

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Options are 1 to 3, so 0 means setup never ended.
                boolean installed = PreferencesHelper.getInt("INSTALACION", 0, SplashActivity.this) != 0;
                startActivity(new Intent(SplashActivity.this, installed ? FragmentoPrincipal.class : Instalacion.class));
                finish();
            }
        });

        new AppListLoader().fetchAppList(this, false);
    }

    @Override
    public void onAppsLoaded(ArrayList<AppItem> apps, boolean forExitDialog) {
        if (apps != null)
            adapter.setApps(apps);
    }
}
