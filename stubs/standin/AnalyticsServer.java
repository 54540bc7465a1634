/*
 * Stand-in for the usage-analytics report server of com.welmerex.mobiark.uaa: it takes the reports
 * posted to "<base>/uaaup" and keeps them (see LoopbackServer.received()).
 */
package standin;

import java.io.IOException;

public class AnalyticsServer extends LoopbackServer {

	public AnalyticsServer() throws IOException {
		super();
	}

	@Override
	protected Answer answer(Received request) {
		if ("POST".equals(request.method) && request.path.endsWith("/uaaup")) {
			return Answer.text(200, "ok");
		}
		return Answer.text(404, "unknown report path " + request.path);
	}
}
