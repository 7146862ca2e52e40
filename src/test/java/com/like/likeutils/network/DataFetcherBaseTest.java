/*
 * Checks DataFetcherBase.fillUrl, which fills numbered placeholders from its arguments, cuts a
 * trailing note after a second "//", URL-encodes the values and removes query pairs whose slot got
 * no value.
 */
package com.like.likeutils.network;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * How a URL template of DataFetcher becomes the URL that is sent.
 */
public class DataFetcherBaseTest {

    private static final String HOST = "http://127.0.0.1:8080/";

    @Test
    public void fillsPlaceholdersInOrderAndDropsTheNote() {
        // Arguments fill {0} to {7} by position; a null argument is written as the text null.
        assertEquals(HOST + "api/News/Get?spID=3&userId=9&type=1&pageindex=2&pagesize=10&teamID=0&authorizerAppId=null",
                DataFetcherBase.fillUrl(HOST + "api/{0}/Get?spID={1}&userId={2}&type={3}&pageindex={4}&pagesize={5}"
                        + "&teamID={6}&authorizerAppId={7}//获取内容", "News", 3, 9, 1, 2, 10, 0, null));
        assertEquals(HOST + "api/ContactsGroup/DeleteContact/g1/c2",
                DataFetcherBase.fillUrl(HOST + "api/ContactsGroup/DeleteContact/{0}/{1}//note", "g1", "c2"));
        // No note: only the "//" of the scheme.
        assertEquals(HOST + "api/users/getspinfo", DataFetcherBase.fillUrl(HOST + "api/users/getspinfo"));
    }

    @Test
    public void encodesValues() {
        // Values are percent-encoded as UTF-8, a space as %20 and & and = escaped, so a value
        // cannot add query pairs.
        assertEquals(HOST + "api/System/Search?keyword=%E5%BC%A0%20%E4%B8%89%26x%3D1",
                DataFetcherBase.fillUrl(HOST + "api/System/Search?keyword={0}//搜索", "张 三&x=1"));
    }

    @Test
    public void aSlotLeftForTheBodyLeavesTheUrl() {
        assertEquals(HOST + "api/Contacts/Add",
                DataFetcherBase.fillUrl(HOST + "api/Contacts/Add?addressBookDto={0}//note"));
        // {1} gets News but {2} has no argument, so the whole pair goes, and the question mark
        // with it.
        assertEquals(HOST + "api/News/Add", DataFetcherBase.fillUrl(HOST + "api/{0}/Add?{1}={2}//note", "News", "News"));
        assertEquals(HOST + "api/Service/Get?type=2",
                DataFetcherBase.fillUrl(HOST + "api/Service/Get?type={0}&pageindex={1}&pagesize={2}//note", 2));
        // Slots match by number, not by place: {0} fills pagesize while the pair holding {1} is
        // dropped.
        assertEquals(HOST + "api/Orders/Get?pagesize=10",
                DataFetcherBase.fillUrl(HOST + "api/Orders/Get?type={1}&pagesize={0}//note", 10));
    }
}
