// Stand-in host: the server's tick scheduler; a task runs once its tick has come, in the order tasks were made.
package standin;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Scheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    public long now;

    final class Task implements BukkitTask {
        final Plugin plugin;
        final Runnable body;
        final long period;
        long next;
        boolean cancelled;

        Task(Plugin plugin, Runnable body, long delay, long period) {
            this.plugin = plugin; this.body = body; this.next = now + Math.max(1, delay); this.period = period;
        }
        @Override public void cancel() { cancelled = true; }
        @Override public boolean isCancelled() { return cancelled; }
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskTimer(plugin, task, 0, -1); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, -1); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task t = new Task(plugin, task, delay, period);
        tasks.add(t);
        return t;
    }

    public void tick() {
        now++;
        for (Task t : new ArrayList<>(tasks)) {
            if (t.cancelled || t.next > now) continue;
            // A period of 0 runs only once here, while the server's scheduler treats 0 as 1 and
            // repeats every tick.
            if (t.period > 0) t.next = now + t.period; else t.cancelled = true;
            try { t.body.run(); }
            catch (Throwable e) { t.plugin.getLogger().warning("Task threw " + e); e.printStackTrace(); }
        }
        tasks.removeIf(t -> t.cancelled);
    }

    public void cancelTasks(Plugin plugin) { tasks.forEach(t -> { if (t.plugin == plugin) t.cancel(); }); }
}
