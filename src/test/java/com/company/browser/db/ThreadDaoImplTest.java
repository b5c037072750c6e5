/*
 * Checks ThreadDaoImpl against the app's database: rows are found by the id insertThread returns
 * together with the URL, and sizes are kept as long values.
 */
package com.company.browser.db;

import com.company.browser.download.RangeServer;
import com.company.browser.downloadinfo.ThreadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThreadDaoImplTest {

    @Test
    public void rowsAreFoundByUrlAndRowIdAndKeepSizesBeyondTwoGigabytes() {
        RangeServer.clearDownloads(RuntimeEnvironment.getApplication());
        ThreadDaoImpl dao = new ThreadDaoImpl(RuntimeEnvironment.getApplication());
        String url = "http://127.0.0.1/big.iso";
        // 3,000,000,000 is above Integer.MAX_VALUE, 2,147,483,647, so an int anywhere on the way
        // would wrap it.
        ThreadInfo info = new ThreadInfo("1700000000000", url, "big.iso", "", 0, 3000000000L, 0);
        String id = dao.insertThread(info);
        String other = dao.insertThread(new ThreadInfo("1700000000001", url, "small.txt", "", 0, 10, 0));
        assertTrue(dao.exists(url, id));
        // The first constructor value is not the key: only the returned id finds the row, and only
        // with the same URL.
        assertFalse(dao.exists(url, "1700000000000"));
        assertFalse(dao.exists("http://127.0.0.1/other", id));

        dao.updateProgress("http://127.0.0.1/other", id, "/elsewhere", 1);
        // The call with the other URL comes first; the row must end with this call's path and
        // 2,500,000,000 bytes.
        dao.updateProgress(url, id, "/d/big.iso.md" + id, 2500000000L);
        ThreadInfo row = dao.queryThreads("thread_info").get(0);
        assertEquals(id, row.getId());
        assertEquals(3000000000L, row.getEnd());
        assertEquals(2500000000L, row.getFinished());
        assertEquals("/d/big.iso.md" + id, row.getDownloadPath());

        // updateThread finds the row by the id set here and writes finished, date and path from
        // the bean.
        info.setId(id);
        info.setFinished(3000000000L);
        info.setDate("1700000000999");
        info.setDownloadPath("/d/big.iso");
        dao.updateThread(info);
        // Deleting by the other row's id leaves only the big one.
        dao.deleteThread(other);
        List<ThreadInfo> rows = dao.queryThreads("thread_info");
        assertEquals(1, rows.size());
        assertEquals(3000000000L, rows.get(0).getFinished());
        assertEquals("1700000000999", rows.get(0).getDate());
        assertEquals("/d/big.iso", rows.get(0).getDownloadPath());
    }
}
