package com.intel.context.service.privacy.registration;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Subclass of BaseIdentification specific for Client Identification
 */
public class ClientIdentification extends BaseIdentification {
    /**
     * Context of the service
     */
    private Context serviceContext = null;

    /**
     * BaseIdentification constructor method that initializes our context and call the superconstructor.
     * @param serviceContext the context of the application
     */
    public ClientIdentification(Context serviceContext) {
        super(serviceContext);
        this.serviceContext = serviceContext;
    }

    /**
     * Returns the application User
     * @return a string with the Application User
     */
    public String getApplicationUser() {

        String appUser;
        AccountManager am = AccountManager.get(serviceContext);
        Account[] ac = am.getAccounts();
        if (ac.length > 0) {
            appUser = ac[0].name;
        } else {
            appUser = "Anonymous";
        }
        return appUser;
    }

}
