/*
 * Bluetooth discovery callback that keeps the connection URL of the first reported service record
 * and wakes a thread waiting on this object once the service search completes.
 */
package app.ui;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

public class ServiceDiscoveryListener implements DiscoveryListener {

    private String serviceUrl = null;

    public void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass) {
    }

    public void servicesDiscovered(int transID, ServiceRecord[] serviceRecords) {
        // Only record 0 is kept, with no authentication, no encryption and no master role; a later
        // batch overwrites it.
        serviceUrl = serviceRecords[0].getConnectionURL(0, false);
    }

    public void serviceSearchCompleted(int transactionId, int responseCode) {
        synchronized (this) {
            this.notify();
        }

    }

    public void inquiryCompleted(int discoveryType) {
    }

    public String getServiceUrl() {
        return serviceUrl;
    }
}
