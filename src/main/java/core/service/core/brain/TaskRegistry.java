package core.service.core.brain;

import core.feature.download.failhandle.ReportScheduler;
import core.service.core.brain2.BaseComponent;
import core.service.core.brain2.Brain;
import core.service.core.brain2.ComponentProvider;

import java.util.ArrayList;
import java.util.List;

public class TaskRegistry implements ComponentProvider {
    private final Brain brainOps;

    public TaskRegistry(Brain brainOps) {
        if(brainOps == null) throw new NullPointerException("brainOps must not be null!");
        this.brainOps = brainOps;
    }

    @Override
    public List<BaseComponent> getComponents() {
        List<BaseComponent> tmp = new ArrayList<BaseComponent>();
        tmp.add(new ClientUpdateTask(this.brainOps));
        tmp.add(new RunningAppsScanFlag(this.brainOps));
        tmp.add(new ConfigUpdateTask(this.brainOps));
        tmp.add(new TimeChangeTask(this.brainOps));
        tmp.add(new ReportScheduler(this.brainOps));
        return tmp;
    }

}
