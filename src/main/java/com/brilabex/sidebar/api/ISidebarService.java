/*
 * Defines the Binder interface a client uses to drive a sidebar service: license and navigation
 * checks, visibility, widget reads and writes, logo placement and registration of an action
 * callback. A client wraps the service binder with Stub.asInterface. For a binder in another
 * process, each Proxy method writes the interface token and its arguments into a Parcel, calls
 * transact with a numeric code, then reads the exception header and any result. On the service
 * side, Stub.onTransact switches on that code, reads the arguments in the same order, calls the
 * abstract method and writes the result. Codes, field order and descriptor must match on both
 * sides.
 */
package com.brilabex.sidebar.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.brilabex.sidebar.widgets.Widget;

public interface ISidebarService extends IInterface {

   void deinit() throws RemoteException;

   boolean checkLicense(String username) throws RemoteException;

   boolean isNaviRunning() throws RemoteException;

   void show(boolean visible) throws RemoteException;

   Widget[] getWidgets() throws RemoteException;

   int setWidget(int widgetType, Widget widget) throws RemoteException;

   int updateWidget(Widget widget) throws RemoteException;

   void registerSidebarActionCallback(ISidebarActionCallback uiActionCallback) throws RemoteException;

   void addLogo(String path, int x, int y, int w, int h) throws RemoteException;

   void removeLogos() throws RemoteException;

   public abstract static class Stub extends Binder implements ISidebarService {

      /**
       * Each code selects one method in onTransact and in Proxy, so both sides must agree and
       * renumbering breaks any peer still using the old values.
       */
      static final int TRANSACTION_deinit = 1;
      static final int TRANSACTION_checkLicense = 2;
      static final int TRANSACTION_isNaviRunning = 3;
      static final int TRANSACTION_show = 4;
      static final int TRANSACTION_getWidgets = 5;
      static final int TRANSACTION_setWidget = 6;
      static final int TRANSACTION_updateWidget = 7;
      static final int TRANSACTION_registerSidebarActionCallback = 8;
      static final int TRANSACTION_addLogo = 9;
      static final int TRANSACTION_removeLogos = 10;
      private static final String DESCRIPTOR = "com.brilabex.sidebar.api.ISidebarService";

      public Stub() {
         // Registering this object makes queryLocalInterface on it return itself, which lets
         // same-process callers skip parceling.
         this.attachInterface(this, "com.brilabex.sidebar.api.ISidebarService");
      }

      public static ISidebarService asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface("com.brilabex.sidebar.api.ISidebarService");
            // A same-process binder returns the service object directly; a remote one is wrapped
            // in Proxy.
            return iin != null && iin instanceof ISidebarService ? (ISidebarService)iin : new Proxy(obj);
         }
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         // Answers the framework's descriptor query with the interface name.
         case INTERFACE_TRANSACTION:
            reply.writeString("com.brilabex.sidebar.api.ISidebarService");
            return true;
         case TRANSACTION_deinit:
            data.enforceInterface("com.brilabex.sidebar.api.ISidebarService");
            this.deinit();
            // The no-exception header is written first in every reply, so the Proxy's
            // readException runs before it reads a result.
            reply.writeNoException();
            return true;
         case TRANSACTION_checkLicense:
            data.enforceInterface("com.brilabex.sidebar.api.ISidebarService");
            String _arg0 = data.readString();
            boolean _result = this.checkLicense(_arg0);
            reply.writeNoException();
            // Booleans travel as int 1 or 0, and the Proxy reads any non-zero value as true.
            reply.writeInt(_result ? 1 : 0);
            return true;
         case TRANSACTION_isNaviRunning:
            data.enforceInterface("com.brilabex.sidebar.api.ISidebarService");
            boolean _result1 = this.isNaviRunning();
            reply.writeNoException();
            reply.writeInt(_result1 ? 1 : 0);
            return true;
         case TRANSACTION_show:
            data.enforceInterface("com.brilabex.sidebar.api.ISidebarService");
            // Any non-zero int reads as true, matching the 1 or 0 that Proxy.show writes.
            boolean _arg02 = data.readInt() != 0;
            this.show(_arg02);
            reply.writeNoException();
            return true;
         case TRANSACTION_getWidgets:
            data.enforceInterface("com.brilabex.sidebar.api.ISidebarService");
            Widget[] _result3 = this.getWidgets();
            reply.writeNoException();
            // Writes the array length and then each element with a presence marker, which
            // Proxy.getWidgets undoes with createTypedArray; a null array goes as length -1 and
            // comes back as null.
            reply.writeTypedArray(_result3, 1);
            return true;
         case TRANSACTION_setWidget:
            data.enforceInterface("com.brilabex.sidebar.api.ISidebarService");
            // widgetType is read before the presence marker because Proxy.setWidget writes them in
            // that order; a 0 marker leaves the Widget null.
            int _arg01 = data.readInt();
            Widget _arg1 = null;
            if (data.readInt() != 0) {
               _arg1 = Widget.CREATOR.createFromParcel(data);
            }

            int _result5 = this.setWidget(_arg01, _arg1);
            reply.writeNoException();
            reply.writeInt(_result5);
            return true;
         case TRANSACTION_updateWidget:
            data.enforceInterface("com.brilabex.sidebar.api.ISidebarService");
            Widget _arg03 = null;
            // The marker is the first field here, since updateWidget has no type argument; 0
            // leaves the Widget null.
            if (data.readInt() != 0) {
               _arg03 = Widget.CREATOR.createFromParcel(data);
            }

            int _result6 = this.updateWidget(_arg03);
            reply.writeNoException();
            reply.writeInt(_result6);
            return true;
         case TRANSACTION_registerSidebarActionCallback:
            data.enforceInterface("com.brilabex.sidebar.api.ISidebarService");
            // The callback arrives as a raw binder. A null binder gives a null callback, and a
            // binder from another process becomes a callback Proxy whose calls are one-way.
            ISidebarActionCallback _arg04 = ISidebarActionCallback.Stub.asInterface(data.readStrongBinder());
            this.registerSidebarActionCallback(_arg04);
            reply.writeNoException();
            return true;
         case TRANSACTION_addLogo:
            data.enforceInterface("com.brilabex.sidebar.api.ISidebarService");
            // The arguments are read as path, x, y, w, h, the same order in which Proxy.addLogo
            // writes them.
            String _arg05 = data.readString();
            int _arg11 = data.readInt();
            int _arg2 = data.readInt();
            int _arg3 = data.readInt();
            int _arg4 = data.readInt();
            this.addLogo(_arg05, _arg11,_arg2,_arg3,_arg4);
            reply.writeNoException();
            return true;
         case TRANSACTION_removeLogos:
            data.enforceInterface("com.brilabex.sidebar.api.ISidebarService");
            this.removeLogos();
            reply.writeNoException();
            return true;
         default:
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
         }
      }

      private static class Proxy implements ISidebarService {
         /**
          * Binder of the service; every call below is sent through it.
          */
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return "com.brilabex.sidebar.api.ISidebarService";
         }

         public void deinit() throws RemoteException {
            Parcel _data = Parcel.obtain();
            // The reply Parcel receives the header written by onTransact; readException rethrows
            // any exception the service reported.
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.brilabex.sidebar.api.ISidebarService");
               // Flag 0 makes the call synchronous, so it blocks until the service's onTransact
               // returns.
               this.mRemote.transact(TRANSACTION_deinit, _data, _reply, 0);
               _reply.readException();
            } finally {
               // Both Parcels go back to the pool in finally, even when transact or readException
               // throws.
               _reply.recycle();
               _data.recycle();
            }

         }

         public boolean checkLicense(String username) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean _result;
            try {
               _data.writeInterfaceToken("com.brilabex.sidebar.api.ISidebarService");
               _data.writeString(username);
               this.mRemote.transact(TRANSACTION_checkLicense, _data, _reply, 0);
               _reply.readException();
               // Any non-zero int from the service reads as true.
               _result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }

         public boolean isNaviRunning() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean _result;
            try {
               _data.writeInterfaceToken("com.brilabex.sidebar.api.ISidebarService");
               // Synchronous call with no arguments beyond the token; the answer comes back as an
               // int flag.
               this.mRemote.transact(TRANSACTION_isNaviRunning, _data, _reply, 0);
               _reply.readException();
               _result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }

         public void show(boolean visible) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.brilabex.sidebar.api.ISidebarService");
               // Encoded as 1 or 0; onTransact treats any non-zero value as true.
               _data.writeInt(visible ? 1 : 0);
               this.mRemote.transact(TRANSACTION_show, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         public Widget[] getWidgets() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            Widget[] _result;
            try {
               _data.writeInterfaceToken("com.brilabex.sidebar.api.ISidebarService");
               this.mRemote.transact(TRANSACTION_getWidgets, _data, _reply, 0);
               _reply.readException();
               // Rebuilds each element with Widget.CREATOR; a length of -1 yields null instead of
               // an array.
               _result = _reply.createTypedArray(Widget.CREATOR);
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }

         public int setWidget(int widgetType, Widget widget) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            int _result;
            try {
               _data.writeInterfaceToken("com.brilabex.sidebar.api.ISidebarService");
               // The type must go before the presence marker to match the read order in
               // onTransact.
               _data.writeInt(widgetType);
               // A marker of 1 is followed by the Widget's fields, and 0 is sent alone for null,
               // so onTransact knows whether to call Widget.CREATOR.
               if (widget != null) {
                  _data.writeInt(1);
                  widget.writeToParcel(_data, 0);
               } else {
                  _data.writeInt(0);
               }

               this.mRemote.transact(TRANSACTION_setWidget, _data, _reply, 0);
               _reply.readException();
               _result = _reply.readInt();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }

         public int updateWidget(Widget widget) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            int _result;
            try {
               _data.writeInterfaceToken("com.brilabex.sidebar.api.ISidebarService");
               // Same marker scheme as setWidget, but with no type before it.
               if (widget != null) {
                  _data.writeInt(1);
                  widget.writeToParcel(_data, 0);
               } else {
                  _data.writeInt(0);
               }

               this.mRemote.transact(TRANSACTION_updateWidget, _data, _reply, 0);
               _reply.readException();
               _result = _reply.readInt();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }

         public void registerSidebarActionCallback(ISidebarActionCallback uiActionCallback) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.brilabex.sidebar.api.ISidebarService");
               // Sends the callback's binder, or null; the service rebuilds it with
               // ISidebarActionCallback.Stub.asInterface.
               _data.writeStrongBinder(uiActionCallback != null ? uiActionCallback.asBinder() : null);
               this.mRemote.transact(TRANSACTION_registerSidebarActionCallback, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         public void addLogo(String path, int x, int y, int w, int h) throws RemoteException {

            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.brilabex.sidebar.api.ISidebarService");
               // Order matters: onTransact reads path, x, y, w, h in exactly this sequence.
               _data.writeString(path);
               _data.writeInt(x);
               _data.writeInt(y);
               _data.writeInt(w);
               _data.writeInt(h);
               this.mRemote.transact(TRANSACTION_addLogo, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         public void removeLogos() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.brilabex.sidebar.api.ISidebarService");
               // Carries only the token; the service's removeLogos runs synchronously before this
               // returns.
               this.mRemote.transact(TRANSACTION_removeLogos, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

      }
   }
}
