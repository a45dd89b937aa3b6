/*
 * Mutable per-partner counters for favorite prompts, shared by reference among the cache maps.
 * create() zeroes the counts, and recordPrompt sets lastPromptTimestamp right after calling it.
 */
package unnamed;

class PromptRecord{
    int messagesSentToday;
    int messagesReceivedToday;
    long firstMessageTimestamp;
    long lastPromptTimestamp;
    int promptsTotal;

    static PromptRecord create(){
        PromptRecord r = new PromptRecord();
        r.messagesReceivedToday = 0;
        r.messagesSentToday = 0;
        r.firstMessageTimestamp = 0;
        r.promptsTotal = 0;
        return r;
    }
}
