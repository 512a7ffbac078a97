/*
 * Registers an empty Capacitor plugin under the name PhoneCall.
 */
package cn.com.eldanor.app.propertyManagement;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "PhoneCall")
public class PhoneCallPlugin extends Plugin {
}
