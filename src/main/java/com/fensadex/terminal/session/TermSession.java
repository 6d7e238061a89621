package com.fensadex.terminal.session;

/**
 * A terminal session, as FinishCallback hands it to its listener when the session ends.
 */
public class TermSession {
}
