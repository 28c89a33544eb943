/*
 * Classifies the active connection into a numeric code and a label. getNetworkTypeCode asks
 * ConnectivityManager for the active network: -1 means not connected, -101 means Wi-Fi, and mobile
 * uses the telephony network type. mapNetworkType then folds the code into 0 unknown, 1 2G, 2 3G
 * or 3 4G, passing -1 and -101 through. getNetworkName maps the code to a label. getNetworkDetail
 * separately collects SIM and operator fields into one string.
 */
package com.selroNex.sdk.common;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.selroNex.sdk.SdkApplication;
import com.selroNex.sdk.StringResolver;

import java.text.DecimalFormat;

public class NetworkUtils {
	 private static DecimalFormat format = new DecimalFormat(StringResolver.decrypt(""));
	          
	    /**
	     * 获取网络类型名称
	     */
	    public static String getNetworkName() {
	        // The code is always one of -101, -1, 0, 1, 2 or 3, so one case always replaces the
	        // initial label.
	        int state = getNetworkTypeCode();
				String networkState = StringResolver.decrypt("");
				switch (state) {
					case 0:
						networkState = StringResolver.decrypt("");
						break;
					case 1:
						networkState = StringResolver.decrypt("");
						break;
					case 2:
						networkState = StringResolver.decrypt("");
						break;
					case 3:
						networkState = StringResolver.decrypt("");
						break;
					case -1:
						networkState = StringResolver.decrypt("");
						break;
					case -101:
						networkState = StringResolver.decrypt("");
						break;
				}
	        return networkState;
	    }
	          
	    /**
	     * 获取网络状态
	     */
	    private static int getNetworkTypeCode() {
	        // Starts at 0, so connected types other than Wi-Fi or mobile, and any exception, end
	        // up as 0 (unknown).
	        int netType = 0;
	        try {
	        ConnectivityManager manager = (ConnectivityManager) SdkApplication.getAppContext().getSystemService(StringResolver.decrypt(""));
	        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
	        // Treats a missing, unavailable or not-yet-connected network the same way, as -1.
	        if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected()) {
	            netType = -1;
	        }else {
	            int nType = networkInfo.getType();
	            if(nType == ConnectivityManager.TYPE_WIFI) {
	                netType = -101;
	            }else if(nType == ConnectivityManager.TYPE_MOBILE) {
	              TelephonyManager mTelephony = (TelephonyManager) SdkApplication.getAppContext().getSystemService(StringResolver.decrypt("")); 
	                // Returns a TelephonyManager NETWORK_TYPE constant, which the mapping below
	                // converts.
	                netType = mTelephony.getNetworkType();
	             }
	        }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return mapNetworkType(netType);
	    }
	 
	    /**
	     * For example, NETWORK_TYPE_HSPA gives 2 and NETWORK_TYPE_LTE gives 3. Any constant not
	     * listed, including newer radio types, falls to the default of 0.
	     */
	    static int mapNetworkType(int netType){
	    	switch (netType) {
	        case -101:
	        	return -101;
	        case -1:
	        	return -1;
	        case TelephonyManager.NETWORK_TYPE_CDMA://2G
	        case TelephonyManager.NETWORK_TYPE_EDGE:
	        case TelephonyManager.NETWORK_TYPE_GPRS:
	        case TelephonyManager.NETWORK_TYPE_1xRTT:
	        case TelephonyManager.NETWORK_TYPE_IDEN:
	            return 1;
	        case TelephonyManager.NETWORK_TYPE_UNKNOWN://未知
	        	return 0;
	        case TelephonyManager.NETWORK_TYPE_UMTS://3G
	        case TelephonyManager.NETWORK_TYPE_EVDO_0:
	        case TelephonyManager.NETWORK_TYPE_EVDO_A:
	        case TelephonyManager.NETWORK_TYPE_HSDPA:
	        case TelephonyManager.NETWORK_TYPE_HSUPA:
	        case TelephonyManager.NETWORK_TYPE_HSPA:
	        case TelephonyManager.NETWORK_TYPE_EVDO_B:
	        case TelephonyManager.NETWORK_TYPE_HSPAP:
	        case TelephonyManager.NETWORK_TYPE_EHRPD:
	            return 2;
	        case TelephonyManager.NETWORK_TYPE_LTE: // 4G
	            return 3;
        	default:
        		return 0;
	    	}
		}
	    
	    /**
	     * 获取网络详细信息
	     */
	    public static String getNetworkDetail() {
	    	// Any exception from the telephony calls makes the method return an empty string.
	    	try {
				TelephonyManager telephonyManager = (TelephonyManager)SdkApplication.getAppContext().getSystemService(StringResolver.decrypt(""));
	            StringBuilder sb = new StringBuilder();
	            sb.append(StringResolver.decrypt("")).append(telephonyManager.getSimCountryIso()); //sim卡国家ISO编码
	            sb.append(StringResolver.decrypt("")).append(telephonyManager.getNetworkOperator());//移动网络国家代码和运营商代码
	            sb.append(StringResolver.decrypt("")).append(telephonyManager.getNetworkOperatorName());//运营商名称
	            sb.append(StringResolver.decrypt("")).append(telephonyManager.getNetworkCountryIso()); //当前注册网络的国家ISO
	            // The raw telephony constant, not the folded code from mapNetworkType.
	            sb.append(StringResolver.decrypt("")).append(telephonyManager.getNetworkType()); //网络类型
	            sb.append(StringResolver.decrypt("")).append(telephonyManager.getDataState());
	            return sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
	    }
	 }
