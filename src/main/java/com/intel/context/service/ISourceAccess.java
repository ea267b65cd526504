/*
 * Binder interface for driving a source from another process: the nested Stub unpacks each call
 * and runs the local implementation, and its Proxy packs calls for the remote side. Parcelable
 * arguments travel behind a presence int, 1 followed by the object or 0 for null, and binder
 * arguments travel as strong binders. CFExceptionContainer works as an out parameter: the Stub
 * passes a fresh container to the implementation and writes it after the boolean result, and the
 * Proxy reads it back into the caller's container. Both sides must write and read these fields in
 * the same order.
 */
package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Interface to Source (Sensor)
 * 
 * 
 * Used to initialise and finalise a source,
 * 
 * and to activate and deactivate the functionality of the
 * source
 * 
 */
public interface ISourceAccess extends IInterface {

	/**
	 * The proxy copies the service's error container into error, so callers must pass a non-null
	 * container; its prior contents are not sent.
	 */
	public boolean ActivateContext(SubscriptionTuplet tuplet, DataSetIdent dataSet,
			ISourcePublisherBinder pISourcePublish, CFExceptionContainer error) throws RemoteException;

	public boolean DeactivateContext(DataSetIdent ds, CFExceptionContainer error) throws RemoteException;
	
	/**
	 * The engine argument is sent as a binder, so the implementation receives a Proxy to it when
	 * the caller is in another process.
	 */
	public void init(ISourceEngineAccessBinder pISourceAccess) throws RemoteException;
	
	public boolean FinalizeSource() throws RemoteException ;
	
	public void UpdateContext() throws RemoteException;
	

	abstract class Stub extends Binder implements ISourceAccess {
		private static final String DESCRIPTOR = "com.intel.context.service.ISourceAccess";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ISourceAccess interface, generating
		 * a
		 * proxy if needed.
		 */
		public static ISourceAccess asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ISourceAccess))) {
				return ((ISourceAccess) iin);
			}
			// Callers in another process get a Proxy that forwards each method through transact.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_ActivateContext: {
				data.enforceInterface(DESCRIPTOR);
				SubscriptionTuplet tuplet;
				// Reads the presence flag the Proxy wrote; 0 means the caller passed null, and no
				// object data follows.
				if (0 != data.readInt()) {
					tuplet = SubscriptionTuplet.CREATOR.createFromParcel(data);
				} else {
					tuplet = null;
				}
				DataSetIdent dataSet;
				if (0 != data.readInt()) {
					dataSet = DataSetIdent.CREATOR.createFromParcel(data);
				} else {
					dataSet = null;
				}
				ISourcePublisherBinder publisher;
				// A null publisher binder becomes a null interface here.
				publisher = ISourcePublisherBinder.Stub.asInterface(data
						.readStrongBinder());
				// A new container is created because the caller's container contents are not sent;
				// the implementation reports its error into this one.
				CFExceptionContainer error = new CFExceptionContainer();
				boolean _result = this.ActivateContext(tuplet, dataSet,
						publisher, error);
				reply.writeNoException();
				// Reply layout is exception header, boolean as int, error presence flag, then the
				// container, matching the reads in the Proxy.
				reply.writeInt(((_result) ? (1) : (0)));
				if (error != null) {
					reply.writeInt(1);
					// PARCELABLE_WRITE_RETURN_VALUE marks the container as a return value rather
					// than an argument.
					error.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_DeactivateContext: {
				data.enforceInterface(DESCRIPTOR);
				DataSetIdent dataSet;
				if (0 != data.readInt()) {
					dataSet = DataSetIdent.CREATOR.createFromParcel(data);
				} else {
					dataSet = null;
				}
				CFExceptionContainer error = new CFExceptionContainer();

				boolean _result = this.DeactivateContext(dataSet, error);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				if (error != null) {
					reply.writeInt(1);
					error.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_init: {
				data.enforceInterface(DESCRIPTOR);
				ISourceEngineAccessBinder engine;
				engine = ISourceEngineAccessBinder.Stub.asInterface(data
						.readStrongBinder());
				this.init(engine);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_FinalizeSource: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.FinalizeSource();
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_UpdateContext:{
				data.enforceInterface(DESCRIPTOR);
				this.UpdateContext();
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes go to Binder, which returns false for anything it does not handle
			// itself.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISourceAccess {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/**
			 * @return boolean
			 * @throws RemoteException
			 */
			@Override
			public boolean ActivateContext(SubscriptionTuplet tuplet, DataSetIdent dataSet,
					ISourcePublisherBinder pISourcePublish, CFExceptionContainer error) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result = false;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Writes the flag the Stub checks before unmarshalling the tuplet; the tuplet
					// and dataSet blocks must stay in this order.
					if (tuplet != null) {
						_data.writeInt(1);
						tuplet.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					if (dataSet != null) {
						_data.writeInt(1);
						dataSet.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeStrongBinder((((pISourcePublish != null)) ? (pISourcePublish
							.asBinder()) : (null)));
					mRemote.transact(TRANSACTION_ActivateContext, _data, _reply, 0);
					_reply.readException();
					// Any nonzero int counts as true; the service writes 1 or 0.
					_result = 0 != _reply.readInt();
					
					// Container data is present only when this flag is set, and it is read into
					// the caller's container in place.
					if(0 != _reply.readInt()){
						error.readFromParcel(_reply);
					}
						
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return (_result);
			}
			
			@Override
			public boolean DeactivateContext(DataSetIdent dataSet,
					CFExceptionContainer error) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result = false;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if(dataSet != null){
						_data.writeInt(1);
						dataSet.writeToParcel(_data, 0);
					} else{
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_DeactivateContext, _data, _reply, 0);
					_reply.readException();
					// Same reply layout as ActivateContext: result, error flag, then container.
					_result = 0 !=_reply.readInt();
					if(0 != _reply.readInt()){
						error.readFromParcel(_reply);
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return (_result);
			}

			@Override
			public void init(final ISourceEngineAccessBinder pISourceAccess) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((pISourceAccess != null)) ? (pISourceAccess
							.asBinder()) : (null)));
					mRemote.transact(TRANSACTION_init, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean FinalizeSource() throws RemoteException{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try{
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_FinalizeSource, _data, _reply, 0);
					_reply.readException();
					// FinalizeSource replies with just the boolean; no error container follows.
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return(_result);
			}

			@Override
			public void UpdateContext() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				
				try{
					_data.writeInterfaceToken(DESCRIPTOR);
					// UpdateContext sends only the interface token and reads back only the
					// exception header.
					mRemote.transact(TRANSACTION_UpdateContext, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
					
			}
			
		}

		/**
		 * With FIRST_CALL_TRANSACTION equal to 1, these codes run from 1 for ActivateContext to 5
		 * for UpdateContext, and Stub and Proxy switch on the same constants.
		 */
		static final int TRANSACTION_ActivateContext = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_DeactivateContext = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_init = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_FinalizeSource = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_UpdateContext = (IBinder.FIRST_CALL_TRANSACTION + 4);
	}

}
