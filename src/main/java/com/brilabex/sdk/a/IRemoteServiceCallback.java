/*
 * Defines a Binder callback with three one-way calls: an event code with a string, a boolean flag,
 * and a string of data. A caller gets an instance through Stub.asInterface, which returns the
 * object itself when the binder lives in the same process and otherwise wraps it in Proxy. Proxy
 * writes the interface token and the arguments into a Parcel and sends them under a transaction
 * code. Stub.onTransact checks the token, reads the arguments back in the same order and calls the
 * matching method that a concrete subclass supplies.
 */
package com.brilabex.sdk.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteServiceCallback extends IInterface
{
    /**
     * The receiving side: a subclass implements the three methods, and the constructor registers
     * this object so that local lookups of the descriptor find it.
     */
    public static abstract class Stub extends Binder implements IRemoteServiceCallback
    {
        private static final String DESCRIPTOR = "com.brilabex.sdk.aidl.IRemoteServiceCallback";
        /**
         * These codes are shared by Proxy and onTransact, so both sides must agree on each value
         * or calls reach the wrong method.
         */
        static final int TRANSACTION_sendEvent = 1;
        static final int TRANSACTION_soundMutex = 2;
        static final int TRANSACTION_ttsData = 3;

        public Stub()
        {
            attachInterface(this, "com.brilabex.sdk.aidl.IRemoteServiceCallback");
        }

        /**
         * Returns null for a null binder; a cast only happens when the local interface is really
         * an IRemoteServiceCallback, otherwise calls are marshalled through Proxy.
         */
        public static IRemoteServiceCallback asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            IInterface iinterface = obj.queryLocalInterface("com.brilabex.sdk.aidl.IRemoteServiceCallback");
            if ((iinterface != null) && ((iinterface instanceof IRemoteServiceCallback)))
            {
                return (IRemoteServiceCallback)iinterface;
            } else
            {
                return new Proxy(obj);
            }
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * enforceInterface rejects a parcel whose token does not match the one Proxy wrote; each
         * case writes nothing to reply because every call arrives one-way.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            switch (code)
            {
            case TRANSACTION_soundMutex:
                data.enforceInterface("com.brilabex.sdk.aidl.IRemoteServiceCallback");
                boolean flag;
                // Any nonzero int counts as true, which matches the 1 or 0 that Proxy writes.
                if (data.readInt() != 0)
                {
                    flag = true;
                } else
                {
                    flag = false;
                }
                soundMutex(flag);
                return true;

            case TRANSACTION_ttsData:
                data.enforceInterface("com.brilabex.sdk.aidl.IRemoteServiceCallback");
                ttsData(data.readString());
                return true;

            case TRANSACTION_sendEvent:
                data.enforceInterface("com.brilabex.sdk.aidl.IRemoteServiceCallback");
                sendEvent(data.readInt(), data.readString());
                return true;

            // interface descriptor query
            case 1598968902:
                reply.writeString("com.brilabex.sdk.aidl.IRemoteServiceCallback");
                return true;
            }
            // Codes not handled here fall through to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy
            implements IRemoteServiceCallback
        {

            private IBinder remote;

            public IBinder asBinder()
            {
                return remote;
            }

            /**
             * Arguments are written in the order code, then data, which is the order onTransact
             * reads them.
             */
            public void sendEvent(int code, String data)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.brilabex.sdk.aidl.IRemoteServiceCallback");
                    parcel.writeInt(code);
                    parcel.writeString(data);
                    // FLAG_ONEWAY lets transact return without waiting for the receiver, so no
                    // reply parcel is passed and results or exceptions from the implementation
                    // never come back.
                    remote.transact(Stub.TRANSACTION_sendEvent, parcel, null, IBinder.FLAG_ONEWAY);
                } finally
                {
                    // Recycling in finally returns the parcel to the pool even if transact throws.
                    parcel.recycle();
                }
            }

            public void soundMutex(boolean code)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.brilabex.sdk.aidl.IRemoteServiceCallback");
                    int i;
                    // A Parcel int carries the boolean: true becomes 1 and false becomes 0.
                    if (code)
                    {
                        i = 1;
                    } else
                    {
                        i = 0;
                    }
                    parcel.writeInt(i);
                    remote.transact(Stub.TRANSACTION_soundMutex, parcel, null, IBinder.FLAG_ONEWAY);
                } finally
                {
                    parcel.recycle();
                }
            }

            public void ttsData(String code)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.brilabex.sdk.aidl.IRemoteServiceCallback");
                    parcel.writeString(code);
                    remote.transact(Stub.TRANSACTION_ttsData, parcel, null, IBinder.FLAG_ONEWAY);
                } finally
                {
                    parcel.recycle();
                }
            }

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }
        }

    }


    /**
     * Each method is invoked either directly on a local Stub or through Proxy across processes.
     */
    public abstract void sendEvent(int code, String data)
        throws RemoteException;

    public abstract void soundMutex(boolean flag)
        throws RemoteException;

    public abstract void ttsData(String data)
        throws RemoteException;
}
