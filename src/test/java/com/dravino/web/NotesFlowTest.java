/*
 * Runs the notes flow end to end against the configured application. Each test starts from a note
 * table that is emptied and seeded with three rows, then drives /notes through MockMvc by posting
 * curState and an optional on parameter with a shared mock session, and checks the returned
 * ModelAndView. Other tests build a WebStatemachineContext over the same session and call
 * SqlWebDataSourceProcessor, SqlCondition and HasSessionCondition directly. JUnit makes a new
 * instance for each test, so the session carries login state only between steps within one test.
 */
package com.dravino.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.supermapping.jdbcfactories.JdbcFactory;
import com.supermapping.objectmapping.PropertyMappingSetting;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.ModelAndView;

/**
 * The notes flow of spring-mvc.xml through MockMvc, and the SQL classes it rests on.
 */
@SpringJUnitWebConfig(locations = "classpath:spring-mvc.xml")
class NotesFlowTest {

    @Autowired
    WebApplicationContext applicationContext;
    @Autowired
    JdbcFactory jdbcFactory;
    MockMvc mvc;
    /**
     * step and context() both attach this session, so a login step is visible to later steps and
     * to directly built contexts.
     */
    MockHttpSession session = new MockHttpSession();

    @BeforeEach
    void setUp() throws Exception {
        mvc = MockMvcBuilders.webAppContextSetup(applicationContext).build();
        try (Connection connection = jdbcFactory.createConnection()) {
            // Restarting identity resets the id sequence, so the seeded rows always get ids 1, 2
            // and 3, which the show, delete and paging tests rely on.
            connection.createStatement().execute("truncate table note restart identity");
            connection.createStatement().execute(
                    "insert into note(title, body) values ('one', 'first body'), ('two', null), ('three', null)");
        }
    }

    /**
     * Posts one step to /notes: curState names the state the client is in, on is left out when
     * null, and params are read as name/value pairs two at a time, so an odd count throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    ModelAndView step(String curState, String on, String... params) throws Exception {
        var request = post("/notes").session(session).param("curState", curState);
        if (on != null) request.param("on", on);
        for (int i = 0; i < params.length; i += 2) request.param(params[i], params[i + 1]);
        return mvc.perform(request).andReturn().getModelAndView();
    }

    /**
     * The hidden input the tests expect under viewstate in the model; an empty state gives
     * value="" after a finished flow.
     */
    static String viewstate(String state) {
        return "<input name=\"curState\" value=\"" + state + "\" type=\"hidden\" />";
    }

    List<Map<String, Object>> notes(ModelAndView result) {
        // A model without a notes entry gives null here, so a size() call on the result would
        // throw.
        return (List<Map<String, Object>>) result.getModel().get("notes");
    }

    @Test
    void mappedPathRunsOneStepOfItsMachine() throws Exception {
        // A plain GET with no curState is expected to start the machine and land in the list
        // state.
        ModelAndView list = mvc.perform(get("/notes")).andReturn().getModelAndView();
        assertEquals("list", list.getViewName());
        assertEquals("Notes", list.getModel().get("heading"));
        assertEquals(viewstate("list"), list.getModel().get("viewstate"));
        // No transition fires: nothing runs and the state stays.
        assertEquals(Map.of("viewstate", viewstate("list")), step("list", "nothing").getModel());
        // For a path that no matcher claims, the test expects perform itself to throw rather than
        // return an error status.
        assertThrows(Exception.class, () -> mvc.perform(get("/other")));
    }

    @Test
    void addNeedsTheSessionThatLoginSets() throws Exception {
        // Before login, add is expected to insert nothing, so the list still holds the three
        // seeded notes.
        assertEquals(3, notes(step("list", "add", "note[title]", "lost")).size());
        // The result of the login step is discarded; only the change it makes to the session
        // matters.
        step("list", "login");
        // note[title] and note[body] bind as a nested note map, and the new row is expected
        // fourth, at index 3.
        List<Map<String, Object>> notes = notes(step("list", "add", "note[title]", "four", "note[body]", "b"));
        assertEquals("four", notes.get(3).get("title"));
    }

    @Test
    void addTakesAJsonBody() throws Exception {
        step("list", "login");
        // Here the note map comes from the JSON object under "note" instead of bracketed form
        // parameters.
        mvc.perform(post("/notes").session(session).param("curState", "list").param("on", "add")
                .contentType(MediaType.APPLICATION_JSON).content("{\"note\":{\"title\":\"json\",\"body\":\"b\"}}"));
        // A step without an event only re-renders the list, which should now hold the JSON note
        // fourth.
        assertEquals("json", notes(step("list", null)).get(3).get("title"));
    }

    @Test
    void showEntersTheNoteStateAndDeleteEndsTheFlow() throws Exception {
        ModelAndView note = step("list", "show", "id", "1");
        assertEquals("note", note.getViewName());
        // Ids are expected as Long values, so the map compares equal only with 1L, not 1.
        assertEquals(Map.of("id", 1L, "title", "one", "body", "first body"), note.getModel().get("note"));
        // An id with no matching row is expected to keep the list view.
        assertEquals("list", step("list", "show", "id", "99").getViewName());
        ModelAndView deleted = step("note", "delete", "id", "1");
        assertEquals("deleted", deleted.getViewName());
        // delete is expected to end the flow, so the viewstate comes back with an empty state.
        assertEquals(viewstate(""), deleted.getModel().get("viewstate"));
        // An empty curState starts the machine again, and the list then shows the two notes left
        // after the deletion.
        assertEquals(2, notes(step("", null)).size());
    }

    @Test
    void pagingKeepsTheAskedPage() throws Exception {
        // Page 2 of size 2 over three notes holds only the third row, and each list row carries
        // only id and title.
        assertEquals(List.of(Map.of("id", 3L, "title", "three")), notes(step("list", null, "page", "2", "size", "2")));
        // A page value that is not a number is expected to drop paging, so all three rows come
        // back.
        assertEquals(3, notes(step("list", null, "page", "x", "size", "2")).size());
        WebStatemachineContext context = context();
        context.getParameterMap().putAll(Map.of("page", "1", "size", "2"));
        // Calling the listNotes bean directly shows it also writes the total row count, 3, into
        // the parameter map whatever page is asked.
        applicationContext.getBean("listNotes", SqlWebDataSourceProcessor.class).execute(context);
        assertEquals(3, context.getParameterMap().get("total"));
    }

    WebStatemachineContext context() {
        // Wraps a bare mock request that carries the test's session, so processors and conditions
        // can be called without MockMvc.
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setSession(session);
        return new WebStatemachineContext(request, new MockHttpServletResponse());
    }

    int openConnections() throws Exception {
        try (Connection connection = jdbcFactory.createConnection()) {
            // The counting connection is itself open while it counts, so only two counts taken in
            // this same way can be compared.
            var rows = connection.createStatement().executeQuery("select count(*) from information_schema.sessions");
            rows.next();
            return rows.getInt(1);
        }
    }

    @Test
    void updateCountsRowsAndReportsAFailingStatement() throws Exception {
        SqlWebDataSourceProcessor update = new SqlWebDataSourceProcessor();
        update.setDatatype("void");
        update.setSql("update note set body = ${body} where id > ${id}");
        update.setAffectedRowsVar("added");
        update.setResultvar("ok");
        update.setResultmsgvar("error");
        WebStatemachineContext context = context();
        // id is an Integer here; where id > 1 matches rows 2 and 3, so two affected rows are
        // expected under added.
        context.getParameterMap().putAll(Map.of("body", "x", "id", 1));
        update.execute(context);
        assertEquals(2, context.getParameterMap().get("added"));
        assertEquals(true, context.getParameterMap().get("ok"));

        // The placeholder names a key absent from the map; the failure is expected to come back as
        // ok=false and an error naming the title column, not as a thrown exception.
        update.setSql("insert into note(title) values(${missing})");
        int open = openConnections();
        update.execute(context);
        // An equal count before and after shows that the failing run still closed its connection.
        assertEquals(open, openConnections());
        assertEquals(false, context.getParameterMap().get("ok"));
        assertTrue(String.valueOf(context.getParameterMap().get("error")).contains("\"title\""));
    }

    @Test
    void objMapMapsStarPatternsAndNestedSettings() {
        SqlWebDataSourceProcessor query = new SqlWebDataSourceProcessor();
        query.setDatatype("object");
        query.setKey("row");
        query.setSql("select id as note_id, title as note_title, body from note where id = 1");
        PropertyMappingSetting content = new PropertyMappingSetting("content", "");
        content.setSubProperties(List.of(new PropertyMappingSetting("text", "body")));
        // An empty property name with pattern note_* is expected to map every matching column
        // under its name without the underscore, so note_id becomes noteid; content has no field
        // of its own and one sub-setting, so it becomes a nested map whose text comes from body.
        query.setObjMap(List.of(new PropertyMappingSetting("", "note_*"), content));
        WebStatemachineContext context = context();
        query.execute(context);
        assertEquals(Map.of("noteid", 1L, "notetitle", "one", "content", Map.of("text", "first body")),
                context.getParameterMap().get("row"));
    }

    @Test
    void conditionsGuardOnRowsAndSession() throws Exception {
        int open = openConnections();
        SqlCondition exists = new SqlCondition();
        exists.setSql("select id from note where id = ${id}");
        WebStatemachineContext context = context();
        exists.setContext(context);
        context.getParameterMap().put("id", 2);
        // Row 2 exists, so the plain condition holds; reversing it makes id 2 false and the absent
        // id 99 true.
        assertTrue(exists.isTrue());
        exists.setIsReverse(true);
        assertFalse(exists.isTrue());
        context.getParameterMap().put("id", 99);
        assertTrue(exists.isTrue());
        // An unchanged count shows that each of the three queries closed its connection.
        assertEquals(open, openConnections());

        HasSessionCondition loggedIn = new HasSessionCondition();
        loggedIn.setSessionName("user");
        loggedIn.setContext(context);
        assertFalse(loggedIn.isTrue());
        session.setAttribute("user", "demo");
        // The attribute is set after the context was built and is still seen, so the condition
        // reads the live session.
        assertTrue(loggedIn.isTrue());
    }
}
