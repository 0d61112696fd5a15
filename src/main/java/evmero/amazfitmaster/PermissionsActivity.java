/*
 * Holds the user on a dark-themed screen until they press next, which asks for six runtime
 * permissions in one request. The result callback logs each answer but gates only on external
 * storage write access. When that is granted, the screen closes, starts MainService as a
 * foreground service if MainService.context is still null, and tells a live MainActivity that
 * permissions were granted. If storage write is denied, the screen stays up and next can be
 * pressed again.
 */
package evmero.amazfitmaster;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import unnamed.AppUtils;

public class PermissionsActivity extends AppCompatActivity {

    /**
     * Empty override swallows the back key, so the only way forward is the permission request.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppThemeDark_Transparent);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.permissions_activity);

        getApplicationContext();

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.colorBackground_ThemeDark));

        final Activity activity = this;
        TextView nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] permissions = new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.READ_CALL_LOG};
                // 456 is the request code matched in onRequestPermissionsResult; the two values
                // must stay equal.
                ActivityCompat.requestPermissions(activity, permissions, 456);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if(requestCode == 456) {
            // permissions and grantResults are parallel arrays; grantResults[i] is 0 for granted
            // and -1 for denied. An interrupted request can deliver empty arrays, so nothing is
            // logged.
            for(int i=0;i<permissions.length;i++) {
                AppUtils.log("PermissionsActivity.onRequestPermissionsResult "+permissions[i]+" "+grantResults[i]);
            }

            // Reads the live permission state instead of grantResults, so the gate also passes
            // when storage was granted earlier and the other five were refused.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                finish();

                // A null MainService.context is taken as "service not running", so an already
                // running service is not started twice.
                if(MainService.context == null) {
                    Intent newStartIntent = new Intent(this, MainService.class);
                    ContextCompat.startForegroundService(this, newStartIntent);
                }

                if(MainActivity.activity != null){
                    AppUtils.onPermissionsGranted(MainActivity.activity);
                }
            }
        }
    }
}
