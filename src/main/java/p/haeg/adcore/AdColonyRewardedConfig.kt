/*
 * Holds the AdColony config section read under the "rewarded" key.
 */
package p.haeg.adcore

import org.json.JSONObject

class AdColonyRewardedConfig (obj: JSONObject) : AdFormatConfig(obj, "rewarded")
