// Stand-in for the Play Store's in-app billing AIDL interface, with the calls the billing client
// makes (obfuscated names as the callables call them) and an in-process Stub.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    /** 0 when the API version and product type are supported. */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** Consume by token; the response code. */
    int zza(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /** Consume by token with extras; RESPONSE_CODE and DEBUG_MESSAGE. */
    Bundle zze(int apiVersion, String packageName, String purchaseToken, Bundle extras) throws RemoteException;

    /** Buy intent; RESPONSE_CODE and BUY_INTENT. */
    Bundle zzf(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /** Buy intent with extras. */
    Bundle zzg(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extras) throws RemoteException;

    /** One page of owned purchases. */
    Bundle zzi(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /** One page of owned purchases, with extras. */
    Bundle zzj(int apiVersion, String packageName, String type, String continuationToken, Bundle extras) throws RemoteException;

    /** Product details for ITEM_ID_LIST; RESPONSE_CODE and DETAILS_LIST. */
    Bundle zzl(int apiVersion, String packageName, String type, Bundle skus, Bundle extras) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind an in-process binder, or null. */
        public static IInAppBillingService asInterface(IBinder binder) {
            // A binder from another process gives null here, where AIDL's generated asInterface
            // wraps it in a Proxy; with no onTransact either, only in-process calls reach the
            // service.
            return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
