// Stand-in for the survey SDK's API, served by StubServer.
package stubserver;

final class SurveyApi {

    private SurveyApi() {
    }

    static void register(StubServer server) {
    }
}
