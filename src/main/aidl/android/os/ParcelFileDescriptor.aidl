// The platform's own parcelable, declared here because Debian's aidl has no framework .aidl files.
package android.os;

parcelable ParcelFileDescriptor;
