/*
 * The backend stand-in's routes, area by area (see BackendStandIn).
 */
package standin;

public class Routes {

    static void register(BackendStandIn backend) {
        LoginRoutes.register(backend);
        CalendarRoutes.register(backend);
        LockRoutes.register(backend);
        GroupRoutes.register(backend);
        MapRoutes.register(backend);
        ChatRoutes.register(backend);
        ReportRoutes.register(backend);
        StartRoutes.register(backend);
        SiteRoutes.register(backend);
    }
}
