/*
 * Base for suspend lambdas that reports a fixed arity of 2 through FunctionBase. When it has no
 * completion, toString renders the lambda with LambdaRenderer and checks that the text is
 * non-null. Otherwise it uses ContinuationBase's text.
 */
package app.core;

public abstract class RestrictedSuspendLambda extends ContinuationBase implements FunctionBase {
    private final int arity;

    public RestrictedSuspendLambda(Completion completion) {
        super(completion);
        this.arity = 2;
    }

    @Override // app.core.FunctionBase
    public int getArity() {
        return this.arity;
    }

    @Override // java.lang.Object
    public String toString() {
        if (getCompletion() == null) {
            ReflectionHolder.factory.getClass();
            String rendered = LambdaRenderer.renderLambdaToString(this);
            Validator.checkNotNull(rendered, "renderLambdaToString(...)");
            return rendered;
        }
        return super.toString();
    }
}
