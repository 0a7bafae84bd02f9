package jp.co.pelvimex.lib;

import static org.junit.Assert.assertEquals;

import org.cocos2dx.javascript.GameTestBase;
import org.junit.Before;
import org.junit.Test;

public class PermanentStorageTest extends GameTestBase {
    @Before
    public void start() {
        launch();
    }

    @Test
    public void textStoreKeepsReplacesReadsAndRemovesValues() {
        PermanentStorage.staticSetStringForKey("1", "a");
        PermanentStorage.staticSetStringForKey("2", "b");
        PermanentStorage.staticSetStringForKey("3", "a");

        assertEquals("3", PermanentStorage.staticGetStringForKey("a"));
        assertEquals("2", PermanentStorage.staticGetStringForKey("b"));

        PermanentStorage.staticRemove("a");
        assertEquals("", PermanentStorage.staticGetStringForKey("a"));
        assertEquals("2", PermanentStorage.staticGetStringForKey("b"));
    }

    @Test
    public void binaryStoreKeepsReplacesReadsAndRemovesValues() {
        PermanentStorage.staticSetBinaryStringForKey("1", "x");
        PermanentStorage.staticSetBinaryStringForKey("2", "y");
        PermanentStorage.staticSetBinaryStringForKey("3", "x");

        assertEquals("3", PermanentStorage.staticGetBinaryStringForKey("x"));
        assertEquals("2", PermanentStorage.staticGetBinaryStringForKey("y"));

        PermanentStorage.staticRemoveBinaryForKey("x");
        assertEquals("", PermanentStorage.staticGetBinaryStringForKey("x"));
        assertEquals("2", PermanentStorage.staticGetBinaryStringForKey("y"));
    }

    @Test
    public void removingATextValueLeavesTheBinaryStoreAlone() {
        PermanentStorage.staticSetBinaryStringForKey("kept", "x");
        PermanentStorage.staticSetStringForKey("1", "a");

        PermanentStorage.staticRemove("a");

        assertEquals("", PermanentStorage.staticGetStringForKey("a"));
        assertEquals("kept", PermanentStorage.staticGetBinaryStringForKey("x"));
    }

    @Test
    public void aKeyIsNotReadFromARecordOfALongerKey() {
        PermanentStorage.staticSetStringForKey("1", "a");
        PermanentStorage.staticSetStringForKey("2", "ab");

        assertEquals("1", PermanentStorage.staticGetStringForKey("a"));
    }

    @Test
    public void replacingAValueKeepsTheKeyAndTakesTheOldValueLiterally() {
        PermanentStorage.staticSetStringForKey("1", "k1");
        PermanentStorage.staticSetStringForKey("5", "k1");
        PermanentStorage.staticSetStringForKey("https://example.com/?a+b", "url");
        PermanentStorage.staticSetStringForKey("https://example.com/", "url");

        assertEquals("5", PermanentStorage.staticGetStringForKey("k1"));
        assertEquals("https://example.com/", PermanentStorage.staticGetStringForKey("url"));
    }
}
