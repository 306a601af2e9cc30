// Stand-in for the Pangle SDK's log-event base (sdk.ads.core.*, not in the tree): the same log
// config as app.ads.event.config.LogConfig, under the name the memories use.
package sdk.ads.core.log.event.base.model.config;

public class LogConfig extends app.ads.event.config.LogConfig {
}
