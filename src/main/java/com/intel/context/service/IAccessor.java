/*
 * Binder interface through which a client obtains the service's other binder interfaces
 * (identifier query, subscription, access control, publisher and historical) and passes the
 * service an IDummy object. The nested Stub is the receiving side: onTransact checks the interface
 * token, calls the local implementation and writes the returned binder into the reply. Its Proxy
 * is the calling side: each method writes the token, transacts with the matching code, rethrows
 * any remote exception and wraps the returned binder. asInterface chooses between them, so callers
 * in the same process get the Stub directly and others get a Proxy.
 */
package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAccessor extends IInterface {

	/**
	 * Obtain the stub for the relevant interface 
	 * @return IIdentifierQueryBinder
	 * @throws RemoteException
	 */
	IIdentifierQueryBinder getIdentifierQueryInterfaceBinder() throws RemoteException;

	/**
	 * @return ISubscriptionBinder
	 * @throws RemoteException
	 */
	ISubscriptionBinder getSubscriptionInterface() throws RemoteException;

	/**
	 * @return IAccessControlBinder
	 * @throws RemoteException
	 */
	IAccessControlBinder getAccessControlInterface() throws RemoteException;

	/**
	 * @return IPublisherBinder
	 * @throws RemoteException
	 */
	IPublisherBinder getPublisherInterface() throws RemoteException;

	/**
	 * @return IHistoricalBinder
	 * @throws RemoteException
	 */
	IHistoricalBinder getHistoricalInterface() throws RemoteException;
	/**
	 * @param dummy
	 *            not an interface that will be returned, rather an object
	 *            handed to the service
	 * @throws RemoteException
	 */
	void setDummy(IDummy dummy) throws RemoteException;

	abstract class Stub extends Binder implements IAccessor {
		/**
		 * Sent as the interface token on every call and used by queryLocalInterface to find a
		 * local implementation, so both sides must use the same string.
		 */
		private static final String DESCRIPTOR = "com.intel.context.service.IAccessor";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registering this object under the descriptor is what lets asInterface return it
			// directly, instead of a Proxy, when caller and service share a process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IAccessor interface, generating
		 * a
		 * proxy if needed.
		 */
		public static IAccessor asInterface(IBinder obj) {
			// A null binder yields a null interface rather than a Proxy around nothing.
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// queryLocalInterface returns non-null only for a local Binder that attached this
			// descriptor; a binder from another process falls through to a new Proxy.
			if (((iin != null) && (iin instanceof IAccessor))) {
				return ((IAccessor) iin);
			}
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
			// Answers the framework's descriptor query without requiring an interface token.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getIdentifierQueryInterfaceBinder: {
				// enforceInterface throws a SecurityException when the caller's token does not
				// name this interface, so the implementation is not reached for mismatched
				// callers.
				data.enforceInterface(DESCRIPTOR);
				IIdentifierQueryBinder retval = getIdentifierQueryInterfaceBinder();
				// The no-exception header must come before the binder, because the Proxy calls
				// readException before readStrongBinder.
				reply.writeNoException();
				// A null result is sent as a null binder, which the Proxy's asInterface turns back
				// into null.
				reply.writeStrongBinder((((retval != null)) ? (retval
						.asBinder()) : (null)));
				return true;
			}
			case TRANSACTION_getSubscriptionInterface: {
				data.enforceInterface(DESCRIPTOR);
				ISubscriptionBinder retval = getSubscriptionInterface();
				reply.writeNoException();
				reply.writeStrongBinder((((retval != null)) ? (retval
						.asBinder()) : (null)));
				return true;
			}
			case TRANSACTION_getAccessControlInterface: {
				data.enforceInterface(DESCRIPTOR);
				IAccessControlBinder retval = getAccessControlInterface();
				reply.writeNoException();
				reply.writeStrongBinder((((retval != null)) ? (retval
						.asBinder()) : (null)));
				return true;
			}
			case TRANSACTION_getPublisherInterface: {
				data.enforceInterface(DESCRIPTOR);
				IPublisherBinder retval = getPublisherInterface();
				reply.writeNoException();
				reply.writeStrongBinder((((retval != null)) ? (retval
						.asBinder()) : (null)));
				return true;
			}
			case TRANSACTION_getHistoricalInterface: {
				data.enforceInterface(DESCRIPTOR);
				IHistoricalBinder retval = getHistoricalInterface();
				reply.writeNoException();
				reply.writeStrongBinder((((retval != null)) ? (retval
						.asBinder()) : (null)));
				return true;
			}
			case TRANSACTION_setDummy: {
				data.enforceInterface(DESCRIPTOR);
				IDummy dummy;
				// The dummy arrives as a binder and is wrapped, so a caller in another process
				// gives the service a Proxy that forwards calls back across processes.
				dummy = IDummy.Stub.asInterface(data.readStrongBinder());
				setDummy(dummy);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled above go to Binder, which handles its own system transactions and
			// returns false for anything else.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side implementation that turns each interface call into a synchronous transact on
		 * the remote binder.
		 */
		private static class Proxy implements IAccessor {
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
			 * Obtain the stub for the identifier query interface
			 * 
			 * @return IIdentifierQueryBinder
			 * @throws RemoteException
			 */
			@Override
			public IIdentifierQueryBinder getIdentifierQueryInterfaceBinder()
					throws RemoteException {
				// Parcels come from a shared pool and must be recycled in the finally block, even
				// when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				IIdentifierQueryBinder _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flags of 0 make the call synchronous, so _reply holds the service's answer
					// once transact returns.
					mRemote.transact(TRANSACTION_getIdentifierQueryInterfaceBinder,
							_data, _reply, 0);
					// Rethrows any exception the service wrote into the reply, and only then reads
					// the result.
					_reply.readException();
					_result = IIdentifierQueryBinder.Stub.asInterface(_reply
							.readStrongBinder());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * @return ISubscriptionBinder
			 * @throws RemoteException
			 */
			@Override
			public ISubscriptionBinder getSubscriptionInterface()
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ISubscriptionBinder _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getSubscriptionInterface,
							_data, _reply, 0);
					_reply.readException();
					_result = ISubscriptionBinder.Stub.asInterface(_reply
							.readStrongBinder());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * @return IAccessControlBinder
			 * @throws RemoteException
			 */
			@Override
			public IAccessControlBinder getAccessControlInterface()
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				IAccessControlBinder _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getAccessControlInterface,
							_data, _reply, 0);
					_reply.readException();
					_result = IAccessControlBinder.Stub.asInterface(_reply
							.readStrongBinder());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * @return IPublisherBinder
			 * @throws RemoteException
			 */
			@Override
			public IPublisherBinder getPublisherInterface()
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				IPublisherBinder _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getPublisherInterface, _data,
							_reply, 0);
					_reply.readException();
					_result = IPublisherBinder.Stub.asInterface(_reply
							.readStrongBinder());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * @return IHistoricalBinder
			 * @throws RemoteException
			 */
			@Override
			public IHistoricalBinder getHistoricalInterface()
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				IHistoricalBinder _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getHistoricalInterface, _data,
							_reply, 0);
					_reply.readException();
					_result = IHistoricalBinder.Stub.asInterface(_reply
							.readStrongBinder());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * @param dummy
			 *            not an interface that will be returned, rather an
			 *            object handed to the service
			 * @throws RemoteException
			 */
			@Override
			public void setDummy(IDummy dummy) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only the binder is sent, so the service holds a reference it can call
					// through, not a copy of the object.
					_data.writeStrongBinder((((dummy != null)) ? (dummy
							.asBinder()) : (null)));
					mRemote.transact(TRANSACTION_setDummy, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, which is 1, so they run from 1 here to 6
		 * for setDummy. Stub and Proxy share these constants, and reordering them changes which
		 * method a remote caller reaches.
		 */
		static final int TRANSACTION_getIdentifierQueryInterfaceBinder = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getSubscriptionInterface = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getAccessControlInterface = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getPublisherInterface = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_getHistoricalInterface = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_setDummy = (IBinder.FIRST_CALL_TRANSACTION + 5);
	}

}
