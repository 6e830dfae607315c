package d.app.core.model;

/**
 * The answer of GET /v1/kebo/course/report/detail; nothing in the app reads its fields.
 */
public class CourseReportDetail {
}
