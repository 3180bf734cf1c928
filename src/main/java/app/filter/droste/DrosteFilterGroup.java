/*
 * Registers one droste effect as its listener and routes parameter changes addressed to it. The
 * constructor adds a single DrosteFilter, which sets its shader directory, the shared fragment
 * shader name and one uniform named "repeat" with value 4. notifyChanged passes a change on only
 * when the filter argument equals the inner class's simple name.
 */
package app.filter.droste;

import app.filter2.FilterEffect;
import app.filter2.FilterEventSink;
import app.filter2.GlFilter;

public class DrosteFilterGroup extends FilterEventSink {

    public DrosteFilterGroup() {
        listeners.add(new DrosteFilter());
    }

    public static class DrosteFilter extends FilterEffect {

        public DrosteFilter() {
            this.dir = GlFilter.shaderDir + "filter_droste";
            this.name = "droste";

            this.vertexFile = null;
            this.fragmentFile = GlFilter.fragmentShaderName;

            // Name, type and value are appended together, so index 0 of each list describes this
            // one uniform.
            uniformNames.add(DrosteFilter.getWrapMode());
            uniformTypes.add(GlFilter.kindFirst);
            uniformValues.add(4f);
        }

        public static String getWrapMode(){
            return "repeat";
        }
    }

    public static String getFilterName() {
        return DrosteFilter.class.getSimpleName();
    }

    /**
     * Returns "repeat", the uniform name, not the filter name.
     */
    public static String getFilterKey() {
        return DrosteFilter.getWrapMode();
    }

    // Forwards a parameter change to the matching filter instances
    @Override
    public void notifyChanged(String filter, String q, Object y2) {
        // A null filter argument throws NullPointerException here.
        if(filter.equals(getFilterName())){
            for(FilterEffect f : listeners){
                // Matching on simple name rather than instanceof skips subclasses of DrosteFilter.
                String n = f.getClass().getSimpleName();
                if(n.equals(DrosteFilter.class.getSimpleName())) {
                    ((DrosteFilter) f).setParameter(q, y2);
                }
            }
        }
    }

}
