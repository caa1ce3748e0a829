/*
 * Defines a Binder callback through which one side reports a sidebar action to another.
 * Stub.asInterface wraps a binder from another process in Proxy. Proxy writes the sidebar name,
 * the action code and an optional Bundle into a Parcel and sends it one-way. On the receiving
 * side, Stub.onTransact reads those fields back in the same order and calls onSidebarAction. Both
 * sides must keep the field order and the descriptor string identical.
 */
package com.brilabex.sidebar.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISidebarActionCallback extends IInterface {
   void onSidebarAction(String sidebar, int action, Bundle data) throws RemoteException;

   public abstract static class Stub extends Binder implements ISidebarActionCallback {
      private static final String DESCRIPTOR = "com.brilabex.sidebar.api.ISidebarActionCallback";
      /**
       * Proxy.onSidebarAction passes the literal 1 to transact, so this code and that literal must
       * stay equal.
       */
      static final int TRANSACTION_onSidebarAction = 1;

      public Stub() {
         this.attachInterface(this, "com.brilabex.sidebar.api.ISidebarActionCallback");
      }

      public static ISidebarActionCallback asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface("com.brilabex.sidebar.api.ISidebarActionCallback");
            // A local interface exists only when the binder lives in this process, so calls go
            // straight to the object; otherwise they are marshalled through Proxy.
            return iin != null && iin instanceof ISidebarActionCallback ? (ISidebarActionCallback)iin : new Proxy(obj);
         }
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case INTERFACE_TRANSACTION:
            reply.writeString("com.brilabex.sidebar.api.ISidebarActionCallback");
            return true;
         case TRANSACTION_onSidebarAction:
            // Throws if the token written by writeInterfaceToken names a different interface.
            data.enforceInterface("com.brilabex.sidebar.api.ISidebarActionCallback");
            String sidebar = data.readString();
            int action = data.readInt();
            Bundle data_ = null;
            // A 0 marker means the sender passed a null Bundle; 1 means a parceled Bundle follows.
            if (data.readInt() != 0) {
               data_ = Bundle.CREATOR.createFromParcel(data);
            }

            // Nothing is written to reply, because the call arrives one-way with no reply Parcel.
            this.onSidebarAction(sidebar, action, data_);
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }
      private static class Proxy implements ISidebarActionCallback {
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return "com.brilabex.sidebar.api.ISidebarActionCallback";
         }

         public void onSidebarAction(String sidebar, int action, Bundle data) throws RemoteException {
            Parcel _data = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.brilabex.sidebar.api.ISidebarActionCallback");
               _data.writeString(sidebar);
               _data.writeInt(action);
               if (data != null) {
                  _data.writeInt(1);
                  data.writeToParcel(_data, 0);
               } else {
                  _data.writeInt(0);
               }

               // Flag 1 is FLAG_ONEWAY, so transact returns without waiting and exceptions thrown
               // by the receiver never reach this caller.
               this.mRemote.transact(1, _data, (Parcel)null, 1);
            } finally {
               // Recycling in finally returns the Parcel to the pool even when transact throws.
               _data.recycle();
            }

         }
      }
   }
}
