package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import com.ibm.ccd.common.appsvr.PageTest;

class UtilsPagesTest extends PageTest {

    @Test
    void errorPageShowsItsTexts() throws Exception {
        HttpResponse<String> r = get("/utils/error.jsp");
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains("<title>Server error</title>"), r.body());
        assertTrue(r.body().contains("A server error occurred"));
    }
}
