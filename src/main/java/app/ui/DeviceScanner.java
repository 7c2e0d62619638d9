/*
 * Collects the Bluetooth devices found during an inquiry, storing each one once. When the inquiry
 * ends it wakes a thread waiting on the scanner's own monitor, after which getDevices holds every
 * device found.
 */
package app.ui;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

public class DeviceScanner implements DiscoveryListener{
    private Vector devices;

    public DeviceScanner() {
        devices = new Vector();
    }

    public void deviceDiscovered(final RemoteDevice remoteDevice, DeviceClass deviceClass) {
        // Vector.contains compares with equals, so a device reported twice is stored only once.
        if(!devices.contains(remoteDevice)) {
            devices.addElement(remoteDevice);
        }
    }

    public void servicesDiscovered(int transID, ServiceRecord [] records) {
    }

    public void serviceSearchCompleted(int transID, int responseCode) {
    }

    public void inquiryCompleted(int discType) {
        synchronized(this) {
            this.notify();
        }
    }

    public Vector getDevices() {
        return devices;
    }

}
