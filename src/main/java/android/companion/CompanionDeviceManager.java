package android.companion;

import android.annotation.NonNull;
import android.annotation.Nullable;
import android.os.Handler;

import java.util.List;

/**
 *  Class for managing companion device associations.
 */
public final class CompanionDeviceManager {
    // Stub only: loading this class always fails.
    static {
        // A bare throw here would not compile, since a static initializer must be able to complete
        // normally; the if (true) wrapper gets past that check. Being an Error, it propagates
        // unwrapped, and any later use also fails with NoClassDefFoundError.
        if (true) throw new NoClassDefFoundError();
    }

    /**
     * Request a new Association for this application.
     *
     * @see CompanionDeviceManager$Callback
     */
    public native void associate(@NonNull AssociationRequest request, @NonNull CompanionDeviceManager$Callback callback,
            @Nullable Handler handler);

    /**
     * Stop the association between the companion device and the application.
     *
     * @param deviceMacAddress the MAC address of the device to disassociate from the app.
     * @deprecated
     */
    @Deprecated
    public native void disassociate(@NonNull String deviceMacAddress);

    /**
     * @return the current list of associated devices (as their MAC addresses) for the app.
     *
     * @deprecated Use {@link #getMyAssociations()} instead.
     */
    @Deprecated
    public native @NonNull List<String> getAssociations();

    /**
     * @return the list of {@link AssociationInfo}s for the devices associated to the current app.
     */
    public native @NonNull List<AssociationInfo> getMyAssociations();
}
