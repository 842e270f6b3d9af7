// Stand-in for how the hosted Parse service reads a push query: there an equality with one value on
// the array field "channels" means "the array holds it", while Parse Server's PostgreSQL adapter
// compares the whole array with the value. Mounted on the push route alone, it reads the request's
// JSON body and rewrites that equality into containment ($all with the one value) before Parse
// Server sees the query; Parse Server then takes the body as it is.
const express = require('express');

const readJson = express.json({ type: () => true });

module.exports = (req, res, next) => readJson(req, res, error => {
    const where = req.body && req.body.where;
    if (!error && where && typeof where.channels === 'string') {
        where.channels = { $all: [where.channels] };
    }
    next(error);
});
