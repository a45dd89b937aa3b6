package unnamed;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Supplies the executor, payload, config and id lists a task works from.
 */
public interface TaskSource {

  ExecutorService getExecutor();

  Object getPayload();

  ViewSetAdapter getRestConfig();

  List<Integer> getSelectedIds();

  List<Integer> getExcludedIds();

  List<Long> getUserIds();
}
