package com.ixvizo.eu.callback;

import java.util.LinkedList;

/**
 * The registry of running commands. CmdMsgCallback puts its action here just before the action
 * runs and delivers a result only while the action is still here.
 * <p>
 * Actions are compared by identity. The queue keeps the MAX_SIZE most recent actions: when it is
 * full, the oldest one drops out, and a result that arrives for it afterwards is not delivered.
 * This also keeps the screens that the actions (anonymous classes) hold from piling up here.
 * put runs on the executor and containAction on SDK threads, so both are synchronized.
 */
public class CmdQueue {
    private static final int MAX_SIZE = 64;
    private static final LinkedList<RunAction> actions = new LinkedList<>();

    public static synchronized void put(RunAction action) {
        if (action == null) {
            return;
        }
        // Re-sending the same action moves it to the newest end.
        removeSame(action);
        actions.addLast(action);
        while (actions.size() > MAX_SIZE) {
            actions.removeFirst();
        }
    }

    public static synchronized boolean containAction(RunAction action) {
        for (RunAction a : actions) {
            if (a == action) {
                return true;
            }
        }
        return false;
    }

    private static void removeSame(RunAction action) {
        for (int i = actions.size() - 1; i >= 0; i--) {
            if (actions.get(i) == action) {
                actions.remove(i);
            }
        }
    }
}
