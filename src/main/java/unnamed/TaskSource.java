package unnamed;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Supplies the executor, load lock, grid adapter and index lists a task works from.
 */
public interface TaskSource {

  ExecutorService getExecutor();

  Object getLoadLock();

  ViewSetAdapter getGridAdapter();

  List<Integer> getLoadQueue();

  List<Integer> getPendingDownloads();

  List<Long> getUserIds();
}
