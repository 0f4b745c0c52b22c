/*
 * Reports whether the device has a usable network by asking the system ConnectivityManager for its
 * active network.
 */
package pos.symatechlabs.com.spos.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks whether a network connection is available.
 */
public class NetworkTools {

    public Context context;
    public ConnectivityManager conMgr;
    public NetworkInfo netInfo;

    public NetworkTools(Context context) {
        this.context = context;
    }

    public boolean checkConnectivity(){
        boolean status;

        conMgr = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);

        netInfo = conMgr.getActiveNetworkInfo();

        // Null means there is no default network, so it is checked first; true also needs that
        // network to be connected or connecting and available.
        if (netInfo != null && netInfo.isConnectedOrConnecting() && netInfo.isAvailable())
            status = true;

        else status = false;

        return status;
    }

}
