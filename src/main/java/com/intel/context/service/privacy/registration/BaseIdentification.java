package com.intel.context.service.privacy.registration;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

/**
 * Privacy component class for obtain Identification
 */
public class BaseIdentification {
    /**
     * Context of the service
     */
    private Context serviceContext = null;

    /**
     * BaseIdentification constructor method that initializes out context.
     * @param serviceContext the context of the application
     */
    public BaseIdentification(Context serviceContext) {
        this.serviceContext = serviceContext;
    }

    /**
     * Get application signature using callingUid
     * @param callingUid
     * @return a string with the signature
     */
    public String getApplicationSignature(int callingUid) {

        final PackageManager pm = serviceContext.getPackageManager();

        final String[] pkgs = pm.getPackagesForUid(callingUid);
        String signStr = "";
        if (pkgs == null) {
            return signStr;
        }
        try {
            final PackageInfo info = pm.getPackageInfo(pkgs[0], PackageManager.GET_SIGNATURES);

            for (final Signature sig : info.signatures) {
                if (sig != null) {
                    final X509Certificate cert = createCert(sig.toByteArray());
                    try {
                        cert.checkValidity();
                        signStr = Base64.encodeToString(sig.toByteArray(), Base64.NO_WRAP);
                    } catch (CertificateExpiredException ex) {
                        Log.e("ClientIdentification", "Invalid Certificate: " + ex);
                        return "";
                    } catch (CertificateNotYetValidException ex) {
                        Log.e("ClientIdentification", "Invalid Certificate: " + ex);
                        return "";
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e("ClientIdentification", "Error getting package info" + ex);
        }
        return signStr;
    }

    /**
     * Get Application's package name
     *
     * @param callingUid
     * @return Application package name
     */
    public String getPackageName(int callingUid) {

        final PackageManager pm = serviceContext.getPackageManager();

        final String[] pkgs = pm.getPackagesForUid(callingUid);
        String pack = "UnknownApp";
        if (pkgs == null) {
            return pack;
        }

        try {
            pack = pm.getPackageInfo(pkgs[0], 0).packageName;
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return pack;
    }

    /**
     * Create a certificate using the bytes from a certificate
     * @param bytes from the certificate
     * @return The X509Certificate instance
     */
    private static X509Certificate createCert(byte[] bytes) {

        X509Certificate cert = null;
        try {
            // The bytes are read as an X.509 certificate by java.security.cert's CertificateFactory.
            cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(bytes));
        } catch (CertificateException ex) {
            Log.e("ClientIdentification", "Error getting Certificate Instance: " + ex);
        }

        return cert;
    }
}
