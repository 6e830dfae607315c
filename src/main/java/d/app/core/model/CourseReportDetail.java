package d.app.core.model;

/**
 * The answer of GET /v1/kebo/course/report/detail: one online-course report, read by
 * app.shared.core.course.CourseDetailFragment (same field names as app.data.WangkeItem).
 */
public class CourseReportDetail {
    public String rid;
    public String cal_title;
    public String gen_time;
    public int concentration;
}
