/*
 * Extends JPush's JCommonService without adding anything, so all behavior is inherited.
 */
package cn.com.eldanor.app.propertyManagement;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
